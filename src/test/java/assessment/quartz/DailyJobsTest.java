/*
 * Runs NatDailyEtlJob and RegDailyEtlJob on yesterday's rows and checks the daily counters and
 * detail rows they write. Each element gets one receive per item per hour of the day. Hours with
 * no report and stations with no report count every item as lacking, and each such hour also
 * produces a detail row per element.
 */
package assessment.quartz;

import static assessment.StandIn.*;
import static org.junit.Assert.*;

import assessment.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.nutz.dao.entity.Record;

/**
 * The daily jobs on the Oracle stand-in: the day before, summed from the hourly reports.
 */
public class DailyJobsTest {
    Date yesterday;

    @Before
    public void setUp() {
        clear();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        // The start of yesterday is the c_datatime that each daily row must carry.
        yesterday = Utils.getStartOfDay(cal.getTime());
    }

    private Date hour(int hour) {
        // The hour is counted forward from yesterday's midnight in milliseconds; 1000L makes the
        // product long.
        return new Date(yesterday.getTime() + hour * 3600 * 1000L);
    }

    @Test
    public void natDailyJobCountsMissingHoursAndSilentStationsAsLack() throws Exception {
        insert("sta_mdos_nat", natStation("54511", "20000101", "99991231", "1100", 1));
        insert("sta_mdos_nat", natStation("54512", "20000101", "99991231", "1100", 1));
        // 54511 reports hours 0 to 2 in the current table and hour 3 in the history table
        for (int h = 0; h < 3; h++) {
            Map<String, Object> report = report(NAT_CODES, "54511", hour(h), hour(h));
            if (h == 1) {
                // In hour 1, one TEMP code is set to "2" and one HMDT code to "1"; the sums expect
                // these to count as err and suspi.
                report.put("f12001", "2");
                report.put("f13003", "1");
            }
            insert("rdb_insert.rnwst_ele_99", report);
        }
        Map<String, Object> history = report(NAT_CODES, "54511", hour(3), hour(3));
        // A null code counts as lacking.
        history.put("f13019", null);
        insert("rdb_insert.inwst_ele", history);

        new NatDailyEtlJob().execute(null);

        List<Record> rows = query("SELECT * FROM ASSESS_NAT_STA_DAY ORDER BY iiiii, C_ELECODE");
        // 2 stations times 8 elements gives 16 rows.
        assertEquals(16, rows.size());
        for (Record r : rows) {
            assertEquals(yesterday, r.getTimestamp("c_datatime"));
            // c_id is v01000, then the eight date digits, then the element code. The substring
            // from 5 to 13 takes the date from a five-character station id.
            assertEquals(r.getString("v01000") + r.getString("c_id").substring(5, 13) + r.getString("c_elecode"),
                    r.getString("c_id"));
        }
        // Rows are ordered by iiiii, so the first 8 belong to 54511 and the last 8 to the silent
        // 54512.
        Map<String, Record> reporting = byElement(rows.subList(0, 8));
        // TEMP: 6 items an hour; 4 hours reported, one item wrong
        assertSums(reporting.get("TEMP"), 144, 23, 1, 0, 120);
        assertSums(reporting.get("HMDT"), 96, 15, 0, 1, 80);
        // PRCP: the history hour lacks its one item
        assertSums(reporting.get("PRCP"), 24, 3, 0, 0, 21);
        Map<String, Record> silent = byElement(rows.subList(8, 16));
        assertSums(silent.get("TEMP"), 144, 0, 0, 0, 144);
        // GRTM has 14 items an hour: 24 × 14 = 336.
        assertSums(silent.get("GRTM"), 336, 0, 0, 0, 336);

        // hour 1's suspicious and wrong items, hour 3's lacking rain item, then every element of
        // the 20 missing hours and of the silent station
        List<Record> details = query("SELECT * FROM ASSESS_NAT_DETAIL ORDER BY iiiii, C_DATATIME, C_ELECODE");
        // 3 + 160 + 192 = 355 detail rows: 20 missing hours × 8 elements for 54511, and 24 × 8 for
        // 54512.
        assertEquals(3 + 20 * 8 + 24 * 8, details.size());
        assertEquals("[HMDT, TEMP, PRCP]", column(details.subList(0, 3), "c_elecode").toString());
        assertEquals(hour(1), details.get(0).getTimestamp("c_datatime"));
        assertEquals("{\"lack\":[],\"err\":[],\"suspi\":[\"f13003\"],\"right\":[]}",
                details.get(0).getString("details"));
        assertEquals("{\"lack\":[\"f13019\"],\"err\":[],\"suspi\":[],\"right\":[]}",
                details.get(2).getString("details"));
        // Hours 1 and 3 fill the first three rows, so the first missing hour, 4, follows them.
        assertEquals(hour(4), details.get(3).getTimestamp("c_datatime"));
    }

    @Test
    public void regDailyJobSumsTheDayOfARegionalStation() throws Exception {
        insert("sta_mdos_reg", regStation("650001", "A0001", "20000101", "99991231", "6500", 0));
        insert("rdb_insert.rrwst_ele_99", report(REG_CODES, "650001", hour(5), hour(5)));

        new RegDailyEtlJob().execute(null);

        List<Record> rows = query("SELECT * FROM ASSESS_REG_STA_DAY ORDER BY C_ELECODE");
        // A regional station gets five elements instead of eight.
        assertEquals("[HMDT, PRCP, PRSR, TEMP, WIND]", column(rows, "c_elecode").toString());
        assertEquals("A0001", rows.get(0).getString("iiiii"));
        assertEquals("650001", rows.get(0).getString("v01000"));
        assertEquals("6500", rows.get(0).getString("v_ncode"));
        // rows.get(4) is WIND in code order: 24 × 8 = 192 received, 8 right from the one reported
        // hour, and 23 × 8 = 184 lacking.
        assertSums(rows.get(4), 192, 8, 0, 0, 184);
        // every element of the 23 missing hours
        assertEquals(23 * 5, query("SELECT * FROM ASSESS_REG_DETAIL").size());
    }
}
