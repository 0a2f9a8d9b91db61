/*
 * Tests DailyEtl, which fills the daily table for a range of days. It is run as its own program,
 * called through main with a wrong type, and called through ETL directly with more stations than a
 * shard holds. Each test empties the tables first, then checks the ASSESS_NAT_STA_DAY rows.
 */
package assessment.service;

import static assessment.StandIn.*;
import static org.junit.Assert.*;

import assessment.service.transformation.NatHourlyTransformer;
import assessment.utils.StationType;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.nutz.dao.entity.Record;

/**
 * The back-fill program DailyEtl and its shards on the Oracle stand-in.
 */
public class DailyEtlTest {

    @Before
    public void setUp() {
        clear();
    }

    @Test
    public void theProgramProcessesEachDayOfTheRange() throws Exception {
        insert("sta_mdos_nat", natStation("54511", "20000101", "99991231", "1100", 1));
        // Only one hourly report exists, at 08:00 on the second day of the range.
        insert("rdb_insert.inwst_ele", report(NAT_CODES, "54511", at(2026, 3, 2, 8, 0), at(2026, 3, 2, 8, 5)));

        // A separate JVM runs DailyEtl.main with the test class path that surefire provides; the
        // arguments are the type and the first and last day.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java", "-cp", System.getProperty("surefire.test.class.path"), DailyEtl.class.getName(), "nat",
                "20260301", "20260302").inheritIO().start();
        // Exit code 0 means the program ended normally.
        assertEquals(0, p.waitFor());

        List<Record> rows = query("SELECT * FROM ASSESS_NAT_STA_DAY WHERE C_ELECODE = 'TEMP' ORDER BY C_DATATIME");
        assertEquals(2, rows.size());
        assertEquals(at(2026, 3, 1, 0, 0), rows.get(0).getTimestamp("c_datatime"));
        // The first day has no report: 24 × 6 = 144 TEMP items lacking.
        assertEquals(144, rows.get(0).getInt("v_lack"));
        assertEquals(at(2026, 3, 2, 0, 0), rows.get(1).getTimestamp("c_datatime"));
        assertEquals(6, rows.get(1).getInt("v_right"));
        // The second day has one reported hour: 6 right and 23 × 6 = 138 lacking.
        assertEquals(138, rows.get(1).getInt("v_lack"));
    }

    @Test
    public void aWrongTypeIsLoggedAndProcessesNothing() {
        insert("sta_mdos_nat", natStation("54511", "20000101", "99991231", "1100", 1));
        // "nation" is not an accepted type; the test expects the message "wrong type" and no daily
        // rows.
        List<String> messages = logged(() -> DailyEtl.main(new String[] {"nation", "20260301", "20260301"}));
        assertTrue(messages.toString(), messages.contains("wrong type"));
        assertTrue(query("SELECT * FROM ASSESS_NAT_STA_DAY").isEmpty());
    }

    @Test
    public void moreStationsThanAShardHoldAreEachProcessedOnce() {
        for (int i = 0; i < 150; i++) {
            // 150 stations, numbered 50000 to 50149, all valid on the processed day.
            insert("sta_mdos_nat", natStation(String.valueOf(50000 + i), "20000101", "99991231", "1100", 1));
        }
        // a second version of one station, valid on the same day
        insert("sta_mdos_nat", natStation("50010", "20260101", "99991231", "1100", 1));
        // This station's validity ends before the processed day, so it gets no rows.
        insert("sta_mdos_nat", natStation("50200", "20000101", "20251231", "1100", 1));

        new DailyEtl(StationType.Nat, new NatHourlyTransformer()).ETL(at(2026, 3, 1, 0, 0));

        List<Record> counts = query("SELECT iiiii, COUNT(*) AS n FROM ASSESS_NAT_STA_DAY GROUP BY iiiii ORDER BY iiiii");
        assertEquals(150, counts.size());
        for (Record r : counts) {
            // Exactly 8 rows per station, even for 50010 with its two versions, shows that each
            // station was processed once.
            assertEquals(r.getString("iiiii"), 8, r.getInt("n"));
        }
    }
}
