/*
 * Checks the time window that TimeStampEtl picks when its destination table is empty. Once the
 * local zone and daylight offsets are added back, the window starts one hour before the current
 * moment. The window spans two hours.
 */
package assessment.service;

import static assessment.StandIn.*;
import static org.junit.Assert.*;

import assessment.bean.StationAssessmentResult;
import assessment.db.Source;
import assessment.db.TimeStampDestination;
import assessment.service.transformation.NatHourlyTransformer;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class TimeStampEtlTest {

    @Test
    public void anEmptyDestinationStartsTheTwoHourWindowAnHourBeforeNowInUtc() {
        clear();
        TimeStampEtl etl = new TimeStampEtl(new Source("dao_rdb",
                "SELECT * FROM rdb_insert.rnwst_ele_99 where C_IYMDHM > $start and C_IYMDHM < $end", "C_IYMDHM"), new NatHourlyTransformer(),
                new TimeStampDestination("dao_test", "ASSESS_NAT_STA_HOUR", "C_IYMDHMS"));
        long before = System.currentTimeMillis();
        Date[] range = etl.timeRange(StationAssessmentResult.class);
        Calendar cal = Calendar.getInstance();
        // The zone and daylight offset in milliseconds, for example 28,800,000 at UTC+8.
        long offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        // Adding back the offset and the one-hour lead must land between the clock readings taken
        // before and after the call.
        long start = range[0].getTime() + offset + 3600 * 1000L;
        assertTrue(start >= before && start <= System.currentTimeMillis());
        assertEquals(2 * 3600 * 1000L, range[1].getTime() - range[0].getTime());
    }
}
