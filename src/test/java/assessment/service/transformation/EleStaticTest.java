/*
 * Checks the expected receive counts that NatEleStatic and RegEleStatic derive from a station row
 * for a given month. An item that is on adds its codes and an item set to 0 drops them. Seasonal
 * items count only inside their month window.
 */
package assessment.service.transformation;

import static assessment.StandIn.*;
import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

/**
 * The expected (receive) counts of a station's element items.
 */
public class EleStaticTest {

    @Test
    public void receiveCountsFollowTheStationItems() {
        Map<String, Object> nat = natStation("54511", "20000101", "99991231", "1100", 1);
        // With every item on, month 7 expects one receive for each code in NAT_CODES.
        assertEquals(NAT_CODES.size(), new NatEleStatic(7, nat).getAllReceive());
        nat.put("item_sealevelp", 0);
        nat.put("item_fauto", "0");
        NatEleStatic partial = new NatEleStatic(7, nat);
        // item_sealevelp as the number 0 and item_fauto as the text "0" both read as off.
        assertEquals(5, partial.getPrsrReceive());
        assertEquals(10, partial.getWindReceive());

        Map<String, Object> reg = regStation("650001", "A0001", "20000101", "99991231", "6500", 1);
        assertEquals(REG_CODES.size(), new RegEleStatic(7, reg).getAllReceive());
        reg.put("item_t", 0);
        assertEquals(0, new RegEleStatic(7, reg).getTempReceive());
    }

    @Test
    public void rainAndEvaporationCountOnlyInsideTheirMonthWindow() {
        Map<String, Object> nat = natStation("54511", "20000101", "99991231", "1100", 1);
        // "11,3": from March to October
        nat.put("time_autorain", "11,3");
        nat.put("time_lauto", "1,4");
        // The first value less one is the last month, so 11 gives October. Months 3 through 10
        // count, and 2 and 11 do not.
        assertEquals(0, new NatEleStatic(2, nat).getPrcpReceive());
        assertEquals(1, new NatEleStatic(3, nat).getPrcpReceive());
        assertEquals(1, new NatEleStatic(10, nat).getPrcpReceive());
        assertEquals(0, new NatEleStatic(11, nat).getPrcpReceive());
        // "1,4": an end month of 0 is December
        assertEquals(0, new NatEleStatic(3, nat).getEvapReceive());
        assertEquals(1, new NatEleStatic(12, nat).getEvapReceive());
        // an item that is off, or whose month window is malformed, counts in no month
        nat.put("item_autorain", 0);
        assertEquals(0, new NatEleStatic(5, nat).getPrcpReceive());
        nat.put("item_autorain", 1);
        nat.put("time_autorain", "3");
        assertEquals(0, new NatEleStatic(5, nat).getPrcpReceive());
    }
}
