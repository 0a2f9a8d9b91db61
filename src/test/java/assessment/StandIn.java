/*
 * Helpers that the job tests share. They reach the test database through the "dao_test" Dao: clear
 * empties it, insert and update write rows, and query reads rows back as Records. natStation,
 * regStation and report build ordered column maps that insert turns into INSERT statements. The
 * date helpers build minute-exact times that compare equal to the timestamps read back.
 * assertSums, byElement and column read the result rows, and logged catches java.util.logging
 * messages.
 */
package assessment;

import static org.junit.Assert.assertEquals;

import assessment.db.StationInfo;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;

/**
 * Test helper: rows on the Oracle stand-in that the tests insert, with parameters.
 */
public class StandIn {
    /**
     * clear deletes from each table in this order, before each test. USER_TAB_PARTITIONS is
     * included because the partition test writes to it.
     */
    public static final String[] TABLES = {"sta_mdos_nat", "sta_mdos_reg", "ASSESS_STA_abnormal",
            "ASSESS_NAT_STA_HOUR", "ASSESS_REG_STA_HOUR", "ASSESS_NAT_STA_DAY", "ASSESS_REG_STA_DAY",
            "ASSESS_NAT_DETAIL", "ASSESS_REG_DETAIL", "USER_TAB_PARTITIONS", "rdb_qc.RAWSR_RCD_99",
            "rdb_insert.rnwst_ele_99", "rdb_insert.inwst_ele", "rdb_insert.rrwst_ele_99", "rdb_insert.irwst_ele"};
    /**
     * Element code columns of a national report; report sets each one to "0".
     */
    public static final List<String> NAT_CODES = Arrays.asList("f13019", "f12001", "f12211", "f12212", "f12220_024",
            "f12016", "f12017", "f10004", "f10201", "f10202", "f10060_003", "f10060_024", "f10005", "f11001_002",
            "f11002_002", "f11044_006", "f11045_006", "f11044_012", "f11045_012", "f11202_010", "f11042_010", "f11043",
            "f11041", "f11202", "f11042", "f20001_052", "f20001_052_010", "f20001_006", "f13031", "f12061_001",
            "f12213_001", "f12214_001", "f12030_005", "f12030_010", "f12030_015", "f12030_020", "f12030_040",
            "f12030_080", "f12030_160", "f12030_320", "f12061_002", "f12213_002", "f12214_002", "f13003", "f13007",
            "f12003", "f13004");
    /**
     * Element code columns of a regional report.
     */
    public static final List<String> REG_CODES = Arrays.asList("f13019", "f12001", "f12211", "f12212", "f10004",
            "f10201", "f10202", "f11001_002", "f11002_002", "f11202_010", "f11042_010", "f11043", "f11041", "f11202",
            "f11042", "f13003", "f13007");
    /**
     * Item flag columns that natStation sets to 1.
     */
    static final String[] NAT_ITEMS = {"item_t", "item_p", "item_sealevelp", "item_u", "item_td", "item_e",
            "item_lauto", "item_f", "item_fauto", "item_fmost", "item_fmaximum", "item_autorain", "item_d0", "item_d05",
            "item_d10", "item_d15", "item_d20", "item_d40", "item_d80", "item_d160", "item_d320", "item_tg",
            "item_v_auto"};
    /**
     * Item flag columns that regStation sets to 1.
     */
    static final String[] REG_ITEMS = {"item_t", "item_p", "item_u", "item_f", "item_fauto", "item_fmost",
            "item_fmaximum", "item_autorain"};

    public static Dao dao() {
        return Assessment.getIoc().get(Dao.class, "dao_test");
    }

    /** Empties every table of the stand-in and the station cache. */
    public static void clear() {
        for (String table : TABLES) {
            update("DELETE FROM " + table);
        }
        // The station cache is emptied as well. Otherwise a station that one test cached would
        // still be seen in the next test after its table row is deleted.
        StationInfo.getInstance().clear();
    }

    public static void update(final String sql, final Object... params) {
        // Binds params by position, starting at 1, and runs the statement as one update through
        // the Dao's connection.
        dao().run(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    Object p = params[i];
                    // A java.util.Date is bound as a Timestamp so that the time of day is kept;
                    // all other values, null included, go to setObject as they are.
                    ps.setObject(i + 1, p instanceof Date ? new Timestamp(((Date) p).getTime()) : p);
                }
                ps.executeUpdate();
            }
        });
    }

    public static void insert(String table, Map<String, Object> row) {
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String col : row.keySet()) {
            // Columns and placeholders come from the map's iteration order, and the values come
            // from row.values() in that same order. For example {a=1, b=2} gives "INSERT INTO t
            // (a,b) VALUES (?,?)" bound to 1 and 2.
            cols.append(cols.length() > 0 ? "," : "").append(col);
            marks.append(marks.length() > 0 ? "," : "").append('?');
        }
        update("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")", row.values().toArray());
    }

    public static List<Record> query(String sql) {
        Sql s = Sqls.queryRecord(sql);
        dao().execute(s);
        return s.getList(Record.class);
    }

    /** A national station with every item on, rain and evaporation all year. */
    public static Map<String, Object> natStation(String iiiii, String start, String end, String province, int check) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("iiiii", iiiii);
        row.put("starttime", start);
        row.put("endtime", end);
        // The province goes into the column spelled "provnice".
        row.put("provnice", province);
        for (String item : NAT_ITEMS) {
            row.put(item, 1);
        }
        row.put("time_autorain", ",");
        row.put("time_lauto", ",");
        row.put("c_ischeck", check);
        return row;
    }

    /** A regional station with every item on and rain all year. */
    public static Map<String, Object> regStation(String v01000, String iiiii, String start, String end,
            String province, int check) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("v01000", v01000);
        row.put("iiiii", iiiii);
        row.put("starttime", start);
        row.put("endtime", end);
        row.put("provnice", province);
        for (String item : REG_ITEMS) {
            row.put(item, 1);
        }
        row.put("time_autorain", ",");
        row.put("c_ischeck", check);
        return row;
    }

    /** A source report whose quality codes are all "0" (right). */
    public static Map<String, Object> report(List<String> codes, String v01000, Date dataTime, Date insertTime) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("V01000", v01000);
        row.put("C_DATATIME", dataTime);
        row.put("C_IYMDHM", insertTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dataTime);
        // V04002 holds the month from 1 to 12, because Calendar counts months from 0.
        row.put("V04002", cal.get(Calendar.MONTH) + 1);
        for (String code : codes) {
            row.put(code, "0");
        }
        return row;
    }

    public static Date at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so the result equals a timestamp read back. The
        // month is passed from 1 to 12 and shifted here.
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, 0);
        return cal.getTime();
    }

    /** Now, moved by the given minutes and cut to the minute. */
    public static Date minutesFromNow(int minutes) {
        Calendar cal = Calendar.getInstance();
        // Seconds are cut before the shift. For example, 10:17:42 with -120 gives 08:17:00.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

    public static Date hourOf(Date time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        // Only the minutes are zeroed, so callers pass times with no seconds, such as those from
        // minutesFromNow. 08:17:00 gives 08:00:00.
        cal.set(Calendar.MINUTE, 0);
        return cal.getTime();
    }

    /** The rows keyed by their element code. */
    public static Map<String, Record> byElement(List<Record> rows) {
        Map<String, Record> map = new LinkedHashMap<>();
        for (Record r : rows) {
            // A later row with the same code replaces an earlier one, so callers pass the rows of
            // one station only.
            map.put(r.getString("c_elecode"), r);
        }
        return map;
    }

    /** Asserts a result row's receive, right, err, suspi and lack. */
    public static void assertSums(Record r, int receive, int right, int err, int suspi, int lack) {
        // All five counters are compared as one string, such as "6/5/1/0/0", so a failure shows
        // every value at once under the station and element code.
        assertEquals(r.getString("iiiii") + " " + r.getString("c_elecode"),
                receive + "/" + right + "/" + err + "/" + suspi + "/" + lack,
                r.getInt("v_receive") + "/" + r.getInt("v_right") + "/" + r.getInt("v_err") + "/"
                        + r.getInt("v_suspi") + "/" + r.getInt("v_lack"));
    }

    /** Runs the task and returns the messages that it logged. */
    public static List<String> logged(Runnable task) {
        final List<String> messages = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The handler is added to the root logger of java.util.logging, so it only sees messages
        // that reach the root. It is removed in finally even when the task throws.
        Logger.getLogger("").addHandler(handler);
        try {
            task.run();
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
        return messages;
    }

    public static List<String> column(List<Record> rows, String name) {
        List<String> values = new ArrayList<>();
        for (Record r : rows) {
            // The values are read as strings, in row order.
            values.add(r.getString(name));
        }
        return values;
    }
}
