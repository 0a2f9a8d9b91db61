/*
 * Runs each hourly job as Quartz would, with a null context, on rows placed relative to the
 * current time. A marker row gives the newest time already loaded, and each test places source
 * rows inside and outside the hours that follow it. Result queries leave out the marker by
 * requiring a non-null V01000 or C_ELECODE. Each test empties the tables first. The last tests
 * cover partition upkeep and the emptying of the station cache.
 */
package assessment.quartz;

import static assessment.StandIn.*;
import static org.junit.Assert.*;

import assessment.db.StationInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.nutz.dao.entity.Record;

/**
 * The hourly jobs on the Oracle stand-in, each run as Quartz runs it.
 */
public class HourlyJobsTest {
    /** The newest row already loaded; the jobs read the two hours after it. */
    final Date lastLoaded = minutesFromNow(-180);
    /**
     * Today's date in the form that partition names carry.
     */
    final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void setUp() {
        clear();
    }

    private void loaded(String table, Date time) {
        Map<String, Object> row = new LinkedHashMap<>();
        // The marker row has only a load time and its hour; every other column stays null.
        row.put("C_IYMDHMS", time);
        row.put("C_DATATIME", hourOf(time));
        insert(table, row);
    }

    private Map<String, Object> abnormal(String v01000, Date dataTime, Date insertTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dataTime);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("V01000", v01000);
        row.put("V04001", cal.get(Calendar.YEAR));
        row.put("V04002", cal.get(Calendar.MONTH) + 1);
        row.put("V04003", cal.get(Calendar.DAY_OF_MONTH));
        row.put("V04004", cal.get(Calendar.HOUR_OF_DAY));
        row.put("V04005", 0);
        row.put("V04006", 0);
        row.put("C_ITIME", insertTime);
        // The code has a trailing blank; the test expects it to be stored trimmed as "TEMP".
        row.put("C_CODE", "TEMP ");
        row.put("F_2", "2");
        row.put("V_VALUE", "12.5");
        return row;
    }

    @Test
    public void abnormalJobLoadsTheRecordsOfItsTwoHourWindow() throws Exception {
        insert("sta_mdos_reg", regStation("650001", "A0001", "20000101", "99991231", "6500", 1));
        insert("sta_mdos_nat", natStation("54511", "20000101", "99991231", "1100", 0));
        loaded("ASSESS_STA_abnormal", lastLoaded);
        // The window runs from -180 to -60 minutes. Insert times of -150, -100 and -90 fall inside
        // it, and -200 and -30 fall outside.
        Date dataTime = hourOf(minutesFromNow(-120));
        insert("rdb_qc.RAWSR_RCD_99", abnormal("650001", dataTime, minutesFromNow(-150)));
        insert("rdb_qc.RAWSR_RCD_99", abnormal("054511", dataTime, minutesFromNow(-100)));
        // a station that is in neither station table
        insert("rdb_qc.RAWSR_RCD_99", abnormal("099999", dataTime, minutesFromNow(-90)));
        // before and after the window
        insert("rdb_qc.RAWSR_RCD_99", abnormal("054511", dataTime, minutesFromNow(-200)));
        insert("rdb_qc.RAWSR_RCD_99", abnormal("054511", dataTime, minutesFromNow(-30)));

        new AbnormalEtlJob().execute(null);

        List<Record> rows = query("SELECT * FROM ASSESS_STA_abnormal WHERE V01000 IS NOT NULL ORDER BY C_IYMDHMS");
        // Rows are ordered by load time, which follows the insert times -150, -100 and -90:
        // regional, national, unknown.
        assertEquals(3, rows.size());
        Record reg = rows.get(0);
        assertEquals("A0001", reg.getString("iiiii"));
        assertEquals("6500", reg.getString("v_ncode"));
        assertEquals("reg", reg.getString("type"));
        assertEquals(1, reg.getInt("c_ischeck"));
        assertEquals("TEMP", reg.getString("c_elecode"));
        assertEquals(dataTime, reg.getTimestamp("c_datatime"));
        Record nat = rows.get(1);
        assertEquals("54511", nat.getString("iiiii"));
        assertEquals("1100", nat.getString("v_ncode"));
        assertEquals("nat", nat.getString("type"));
        assertEquals(0, nat.getInt("c_ischeck"));
        Record unknown = rows.get(2);
        // The leading zero of "054511" and "099999" is dropped to match iiiii.
        assertEquals("99999", unknown.getString("iiiii"));
        // A station found in neither table gets the text "null" for v_ncode and type, and 0 for
        // c_ischeck.
        assertEquals("null", unknown.getString("v_ncode"));
        assertEquals("null", unknown.getString("type"));
        assertEquals(0, unknown.getInt("c_ischeck"));
    }

    @Test
    public void aGapInTheSourceLongerThanTheWindowIsPassed() throws Exception {
        insert("sta_mdos_nat", natStation("54511", "20000101", "99991231", "1100", 1));
        // The last load was 600 minutes ago, so the two hours after it hold nothing. The report at
        // -150 must still be found, and its 8 rows written.
        loaded("ASSESS_NAT_STA_HOUR", minutesFromNow(-600));
        insert("rdb_insert.rnwst_ele_99", report(NAT_CODES, "54511", hourOf(minutesFromNow(-180)), minutesFromNow(-150)));

        new NatHourlyEtlJob().execute(null);

        assertEquals(8, query("SELECT * FROM ASSESS_NAT_STA_HOUR WHERE C_ELECODE IS NOT NULL").size());
    }

    @Test
    public void natHourlyJobWritesEightResultsPerOnTheHourRecord() throws Exception {
        insert("sta_mdos_nat", natStation("54511", "20000101", "99991231", "1100", 1));
        loaded("ASSESS_NAT_STA_HOUR", lastLoaded);
        Date dataTime = hourOf(minutesFromNow(-120));
        Map<String, Object> report = report(NAT_CODES, "54511", dataTime, minutesFromNow(-110));
        report.put("f12001", "2");
        report.put("f13003", "1");
        // A null code makes one GRTM item lacking.
        report.put("f12030_005", null);
        insert("rdb_insert.rnwst_ele_99", report);
        // not on the hour, and a station not in the station table
        Calendar half = Calendar.getInstance();
        half.setTime(dataTime);
        half.add(Calendar.MINUTE, 30);
        // A record at half past the hour produces no rows, and neither does station 59999, which
        // has no station row. Only one record's 8 rows remain.
        insert("rdb_insert.rnwst_ele_99", report(NAT_CODES, "54511", half.getTime(), minutesFromNow(-100)));
        insert("rdb_insert.rnwst_ele_99", report(NAT_CODES, "59999", dataTime, minutesFromNow(-100)));

        new NatHourlyEtlJob().execute(null);

        List<Record> rows = query("SELECT * FROM ASSESS_NAT_STA_HOUR WHERE C_ELECODE IS NOT NULL ORDER BY C_ELECODE");
        assertEquals("[EVAP, GRTM, HMDT, PRCP, PRSR, TEMP, VISA, WIND]", column(rows, "c_elecode").toString());
        for (Record r : rows) {
            assertEquals("54511", r.getString("iiiii"));
            assertEquals("1100", r.getString("v_ncode"));
            assertEquals(dataTime, r.getTimestamp("c_datatime"));
        }
        Map<String, Record> elements = byElement(rows);
        // TEMP has 6 items: 5 right and the one set to "2" wrong. HMDT has 4 items, with the "1"
        // code counted as suspi.
        assertSums(elements.get("TEMP"), 6, 5, 1, 0, 0);
        assertSums(elements.get("HMDT"), 4, 3, 0, 1, 0);
        assertSums(elements.get("GRTM"), 14, 13, 0, 0, 1);
        assertSums(elements.get("WIND"), 12, 12, 0, 0, 0);
        assertEquals("{\"lack\":[],\"err\":[\"f12001\"],\"suspi\":[],\"right\":[]}",
                elements.get("TEMP").getString("details"));
        // With every WIND code right, details stays null; TEMP's details lists its wrong code
        // under err.
        assertNull(elements.get("WIND").getString("details"));
        // The hourly c_id uses the full time to the second between the station and the element
        // code.
        assertEquals("54511" + new SimpleDateFormat("yyyyMMddHHmmss").format(dataTime) + "TEMP",
                elements.get("TEMP").getString("c_id"));
    }

    @Test
    public void regHourlyJobWritesFiveResultsPerRecord() throws Exception {
        insert("sta_mdos_reg", regStation("650001", "A0001", "20000101", "99991231", "6500", 0));
        loaded("ASSESS_REG_STA_HOUR", lastLoaded);
        Date dataTime = hourOf(minutesFromNow(-120));
        Map<String, Object> report = report(REG_CODES, "650001", dataTime, minutesFromNow(-110));
        // The test expects a code of "8" to count the one PRCP item as lacking. rows.get(1) is
        // PRCP, with receive 1 and lack 1.
        report.put("f13019", "8");
        insert("rdb_insert.rrwst_ele_99", report);

        new RegHourlyEtlJob().execute(null);

        List<Record> rows = query("SELECT * FROM ASSESS_REG_STA_HOUR WHERE C_ELECODE IS NOT NULL ORDER BY C_ELECODE");
        assertEquals("[HMDT, PRCP, PRSR, TEMP, WIND]", column(rows, "c_elecode").toString());
        for (Record r : rows) {
            assertEquals("A0001", r.getString("iiiii"));
            assertEquals("650001", r.getString("v01000"));
            assertEquals(0, r.getInt("c_ischeck"));
        }
        assertSums(rows.get(1), 1, 0, 0, 0, 1);
        assertSums(rows.get(4), 8, 8, 0, 0, 0);
    }

    @Test
    public void partitionMaintainJobKeepsFiveDaysBackAndFortyAhead() throws Exception {
        // The seeded partition from 2000 must be gone after the run, since only the expected names
        // may remain.
        update("INSERT INTO USER_TAB_PARTITIONS VALUES (?, ?, ?)", "ASSESS_NAT_STA_HOUR", "ASSESS_NAT_STA_HOUR_P20000101",
                "TO_DATE('2000-01-02 00:00:00','yyyy-mm-dd hh24:mi:ss')");

        new PartitionMaintainJob().execute(null);

        for (String table : new String[] {"ASSESS_NAT_STA_HOUR", "ASSESS_REG_STA_HOUR"}) {
            Set<String> names = new HashSet<>(column(
                    query("SELECT PARTITION_NAME FROM USER_TAB_PARTITIONS WHERE TABLE_NAME = '" + table + "'"),
                    "partition_name"));
            Set<String> expected = new HashSet<>();
            // From five days back to forty ahead gives 46 daily partition names per table.
            for (int day = -5; day <= 40; day++) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, day);
                expected.add(table + "_P" + new SimpleDateFormat("yyyyMMdd").format(cal.getTime()));
            }
            assertEquals(expected, names);
        }
        // Each day's partition carries the next midnight as its high value, written as TO_DATE
        // text.
        Record todays = query("SELECT HIGH_VALUE FROM USER_TAB_PARTITIONS WHERE PARTITION_NAME = 'ASSESS_REG_STA_HOUR_P"
                + today + "'").get(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("TO_DATE('" + new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())
                + " 00:00:00','yyyy-mm-dd hh24:mi:ss')", todays.getString("high_value"));
    }

    @Test
    public void stationInfoRemoveJobEmptiesTheCache() throws Exception {
        insert("sta_mdos_nat", natStation("54511", "20000101", "99991231", "1100", 1));
        // The lookup loads station 54511 into the cache, so the cache is not empty before the job
        // runs.
        assertFalse(StationInfo.getInstance().getInfoByTimeStampStation(new Date(), "54511", "nat").isEmpty());
        assertFalse(StationInfo.getInstance().isEmpty());

        new StationInfoRemoveJob().execute(null);

        assertTrue(StationInfo.getInstance().isEmpty());
    }
}
