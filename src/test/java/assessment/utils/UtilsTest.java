/*
 * Checks how Utils converts station codes between six and five characters, and the period clause
 * it appends to an Oracle query.
 */
package assessment.utils;

import static org.junit.Assert.*;

import assessment.StandIn;

import java.util.Date;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void stationCodesConvertBetweenSixAndFiveCharacters() {
        // 650001 becomes A0001 and the leading 0 of 054511 is dropped. Five-character numeric
        // codes pass through both ways unchanged.
        assertEquals("A0001", Utils.stationCodeConvert6to5("650001"));
        assertEquals("54511", Utils.stationCodeConvert6to5("054511"));
        assertEquals("54511", Utils.stationCodeConvert6to5("54511"));
        assertEquals("650001", Utils.stationCodeConvert5to6("A0001"));
        assertEquals("54511", Utils.stationCodeConvert5to6("54511"));
    }

    @Test
    public void aPeriodConditionBoundsTheFieldByBothEndsOfTheRange() {
        Date start = StandIn.at(2026, 3, 1, 8, 0);
        Date end = StandIn.at(2026, 3, 1, 10, 0);
        // Whitespace is collapsed before comparing. Keywords come back upper-cased, and both ends
        // are inclusive TO_DATE bounds.
        String sql = Utils.addPeriodCondition("select * from t where a = 1", new Date[] {start, end}, "oracle", "C_ITIME")
                .replaceAll("\\s+", " ");
        assertEquals("SELECT * FROM t WHERE a = 1 AND C_ITIME >= TO_DATE('20260301080000', 'yyyymmddHH24MISS')"
                + " AND C_ITIME <= TO_DATE('20260301100000', 'yyyymmddHH24MISS')", sql);
    }
}
