/*
 * Exercises CountServiceImpl against rows inserted straight into the hourly, daily, abnormal and
 * detail tables and into the nat and reg station tables. Helper methods each build one row with
 * fixed columns. sums() and stations() flatten results into strings, so one assertion covers a
 * whole tally. setUp calls clear() before each test, and the expected numbers come only from the
 * rows that test inserts. Hourly queries take both the data hour and the moment of asking, and
 * versions updated after that moment are not counted.
 */
package assessment.service.count;

import static assessment.StandIn.*;
import static org.junit.Assert.*;

import assessment.bean.ElementItem;
import assessment.bean.HourlyCountItem;
import assessment.bean.Item;
import assessment.bean.ProvinceItem;
import assessment.bean.StationAbnomal;
import assessment.bean.StationAssessmentResult;
import assessment.bean.StationDetail;
import assessment.bean.StationItem;
import assessment.utils.StationType;
import assessment.utils.TableInfoChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The statistics that the reporting front end calls, and the station table check.
 */
public class CountServiceTest {
    final CountService service = new CountServiceImpl();
    /**
     * dataTime is the hour being assessed and time is the moment of asking, so rows updated after
     * 08:30 stay out of the hourly and change queries.
     */
    final Date dataTime = at(2026, 3, 2, 8, 0);
    final Date time = at(2026, 3, 2, 8, 30);

    @Before
    public void setUp() {
        clear();
    }

    /**
     * Inserts one assessment row. counts must hold at least five values, read in order as
     * V_RECEIVE, V_RIGHT, V_ERR, V_SUSPI and V_LACK, or the loop throws
     * ArrayIndexOutOfBoundsException. C_ID joins code and element, for example 54511TEMP, so two
     * versions of one result differ only in update time and counts.
     */
    private void result(String table, String iiiii, String ncode, String element, Date dataTime, Date updateTime,
            int... counts) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("C_ID", iiiii + element);
        row.put("C_IYMDHMS", updateTime);
        row.put("iiiii", iiiii);
        row.put("v01000", iiiii);
        row.put("V_NCODE", ncode);
        row.put("C_ISCHECK", 1);
        row.put("C_DATATIME", dataTime);
        row.put("C_ELECODE", element);
        String[] columns = {"V_RECEIVE", "V_RIGHT", "V_ERR", "V_SUSPI", "V_LACK"};
        for (int i = 0; i < columns.length; i++) {
            row.put(columns[i], counts[i]);
        }
        insert(table, row);
    }

    /**
     * Inserts one nat TEMP abnormal record. iiiii is V01000 without its first character, so 054511
     * gives 54511, which the change-detail test reads back.
     */
    private void abnormal(String v01000, String ncode, Date dataTime, Date updateTime) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("V01000", v01000);
        row.put("iiiii", v01000.substring(1));
        row.put("V_NCODE", ncode);
        row.put("C_IYMDHMS", updateTime);
        row.put("C_DATATIME", dataTime);
        row.put("C_ELECODE", "TEMP");
        row.put("type", "nat");
        row.put("C_ISCHECK", 1);
        insert("ASSESS_STA_abnormal", row);
    }

    /**
     * Inserts one TEMP detail row with a fixed JSON DETAILS value, keyed by the same
     * five-character code in V01000 and iiiii.
     */
    private void detail(String iiiii, String ncode, Date dataTime) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("V01000", iiiii);
        row.put("iiiii", iiiii);
        row.put("v_ncode", ncode);
        row.put("C_ISCHECK", 1);
        row.put("C_DATATIME", dataTime);
        row.put("C_ELECODE", "TEMP");
        row.put("DETAILS", "{\"err\":[\"f12001\"]}");
        insert("ASSESS_NAT_DETAIL", row);
    }

    /**
     * Joins seven totals as size/dataSize/receive/right/err/suspi/lack, for example
     * 2/9/53/4/1/1/47.
     */
    private static String sums(Item item) {
        return item.getSize() + "/" + item.getDataSize() + "/" + item.getReceive() + "/" + item.getRight() + "/"
                + item.getErr() + "/" + item.getSuspi() + "/" + item.getLack();
    }

    /**
     * Renders each result as station:element, in the order the service returns them.
     */
    private static List<String> stations(List<StationAssessmentResult> results) {
        List<String> list = new ArrayList<>();
        for (StationAssessmentResult r : results) {
            list.add(r.getV01000() + ":" + r.getElementCode());
        }
        return list;
    }

    @Test
    public void hourlyCountCountsStationsWithoutRowsAsLack() {
        insert("sta_mdos_nat", natStation("54511", "20000101", "99991231", "1100", 1));
        insert("sta_mdos_nat", natStation("54512", "20000101", "99991231", "1100", 1));
        insert("sta_mdos_nat", natStation("57001", "20000101", "99991231", "4200", 1));
        // 54513 is inserted with 0 as its last argument and is the 1100 station left out of that
        // province's size of 2.
        insert("sta_mdos_nat", natStation("54513", "20000101", "99991231", "1100", 0));
        // the version known at 08:30 counts, a later one does not
        result("ASSESS_NAT_STA_HOUR", "54511", "1100", "TEMP", dataTime, at(2026, 3, 2, 8, 10), 6, 4, 1, 1, 0);
        result("ASSESS_NAT_STA_HOUR", "54511", "1100", "TEMP", dataTime, at(2026, 3, 2, 8, 40), 6, 6, 0, 0, 0);
        // This 57001 row belongs to the 07:00 hour, so for 08:00 province 4200 has no rows and its
        // station counts as lacking.
        result("ASSESS_NAT_STA_HOUR", "57001", "4200", "TEMP", at(2026, 3, 2, 7, 0), at(2026, 3, 2, 7, 10), 6, 6, 0,
                0, 0);
        abnormal("054511", "1100", dataTime, at(2026, 3, 2, 8, 5));
        // Only the 08:05 record is known at 08:30, which gives 1100 a change of 1; the 08:45 one
        // is ignored.
        abnormal("054512", "1100", dataTime, at(2026, 3, 2, 8, 45));

        HourlyCountItem count = service.hourlyCount(StationType.Nat, true, dataTime, time);

        Map<String, ProvinceItem> provinces = new LinkedHashMap<>();
        for (ProvinceItem p : count.getProvince()) {
            provinces.put(p.getProvince(), p);
        }
        assertEquals(2, provinces.size());
        ProvinceItem beijing = provinces.get("1100");
        // Trace for 1100. The 08:10 TEMP row of 54511 adds 1 item: receive 6, right 4, err 1,
        // suspi 1. 54512 has no rows, so its 8 elements add 47 expected, all lacking. Together
        // that is 9 items, receive 53 and lack 47. The other seven elements of 54511 add nothing.
        assertEquals("2/9/53/4/1/1/47", sums(beijing));
        assertEquals(1, beijing.getChange());
        assertEquals(8, beijing.getLack_detail().size());
        assertEquals("[54511:TEMP]", stations(beijing.getErr_detail()).toString());
        assertEquals("[54511:TEMP]", stations(beijing.getSuspi_detail()).toString());
        // 57001 alone: 8 lacking elements, 47 expected.
        assertEquals("1/8/47/0/0/0/47", sums(provinces.get("4200")));
        assertEquals(0, provinces.get("4200").getChange());

        Map<String, ElementItem> elements = new LinkedHashMap<>();
        for (ElementItem e : count.getElement()) {
            elements.put(e.getElement(), e);
        }
        assertEquals(8, elements.size());
        // size_ counts distinct iiiii, which the rows read from the hourly table leave empty
        assertEquals("3/18/4/1/1/12", sums(elements.get("TEMP")).substring(2));
        // GRTM has no rows anywhere, so each of the two stations without rows adds 14 expected and
        // lacking, 28 in all. TEMP's 18 is the 6 of 54511 plus 6 for each of 54512 and 57001, with
        // lack 12.
        assertEquals("2/2/28/0/0/0/28", sums(elements.get("GRTM")));
    }

    @Test
    public void changeDetailListsTheAbnormalRecordsKnownAtTheTime() {
        abnormal("054511", "1100", dataTime, at(2026, 3, 2, 8, 5));
        abnormal("054511", "1100", dataTime, at(2026, 3, 2, 8, 45));
        abnormal("054512", "1100", dataTime, at(2026, 3, 2, 8, 20));
        abnormal("057001", "4200", dataTime, at(2026, 3, 2, 8, 20));
        abnormal("054511", "1100", at(2026, 3, 2, 7, 0), at(2026, 3, 2, 7, 5));

        // For 054511 only the 08:05 record matches. The 08:45 one is too late and the 07:05 one
        // belongs to the 07:00 hour.
        List<StationAbnomal> station = service.stationHourlyChangeDetail(StationType.Nat, true, "054511", dataTime,
                time);
        assertEquals(1, station.size());
        assertEquals(at(2026, 3, 2, 8, 5), station.get(0).getUpdateTime());
        assertEquals("54511", station.get(0).getIiiii());

        // The 1100 query keeps both 1100 stations known by 08:30 and drops 057001.
        List<StationAbnomal> province = service.provinceHourlyChangeDetail(StationType.Nat, true, "1100", dataTime,
                time);
        List<String> codes = new ArrayList<>();
        for (StationAbnomal a : province) {
            codes.add(a.getV01000());
        }
        assertEquals("[054511, 054512]", codes.toString());
        // With the boolean false, the same rows give nothing.
        assertTrue(service.stationHourlyChangeDetail(StationType.Nat, false, "054511", dataTime, time).isEmpty());
    }

    @Test
    public void dailyAggregatesSumTheDayRowsOfTheRange() {
        Date day1 = at(2026, 3, 1, 0, 0);
        Date day2 = at(2026, 3, 2, 0, 0);
        result("ASSESS_NAT_STA_DAY", "54511", "1100", "TEMP", day1, day1, 144, 140, 2, 1, 1);
        result("ASSESS_NAT_STA_DAY", "54511", "1100", "PRCP", day1, day1, 24, 24, 0, 0, 0);
        result("ASSESS_NAT_STA_DAY", "54512", "1100", "TEMP", day2, day2, 144, 0, 0, 0, 144);
        result("ASSESS_NAT_STA_DAY", "57001", "4200", "TEMP", day2, day2, 144, 100, 0, 4, 40);
        // outside the range
        result("ASSESS_NAT_STA_DAY", "54511", "1100", "TEMP", at(2026, 3, 3, 0, 0), day2, 144, 0, 0, 0, 144);

        // Province 1100 covers 3 rows from 2 stations. Receive is 144+24+144 = 312, right is
        // 140+24 = 164 and lack is 1+144 = 145. Its dataTime here is day1, and 1100 precedes 4200.
        List<ProvinceItem> byProvince = service.dailyCountGroupByProvince(StationType.Nat, true, day1, day2);
        assertEquals(2, byProvince.size());
        assertEquals("1100", byProvince.get(0).getProvince());
        assertEquals("2/3/312/164/2/1/145", sums(byProvince.get(0)));
        assertEquals(day1, byProvince.get(0).getDataTime());
        assertEquals("1/1/144/100/0/4/40", sums(byProvince.get(1)));

        // Grouping by day and province gives (day1,1100), (day2,1100) and (day2,4200). The first
        // holds only the two day1 rows of 54511, 168 received.
        List<ProvinceItem> byDayProvince = service.dailyCountGroupByDayProvince(StationType.Nat, true, day1, day2);
        assertEquals(3, byDayProvince.size());
        assertEquals("1/2/168/164/2/1/1", sums(byDayProvince.get(0)));
        assertEquals(day2, byDayProvince.get(1).getDataTime());

        // Filtered to 1100 and grouped by day, the day2 entry is 54512 alone, with all 144
        // lacking.
        List<ProvinceItem> byDay = service.dailyCountGroupByDayFilterByProvince(StationType.Nat, true, day1, day2,
                "1100");
        assertEquals(2, byDay.size());
        assertEquals("1/1/144/0/0/0/144", sums(byDay.get(1)));

        // 54511 keeps its two day1 rows and loses the row dated after day2, so it matches the day1
        // entry above.
        List<StationItem> byStation = service.dailyCountGroupByStationFilterByProvince(StationType.Nat, true, day1,
                day2, "1100");
        assertEquals(2, byStation.size());
        assertEquals("54511", byStation.get(0).getStation());
        assertEquals("1/2/168/164/2/1/1", sums(byStation.get(0)));

        List<StationItem> byStationDay = service.dailyCountGroupByStationDayFilterByProvince(StationType.Nat, true,
                day1, day2, "1100");
        assertEquals(2, byStationDay.size());
        assertEquals("54512", byStationDay.get(1).getStation());
        assertEquals(day2, byStationDay.get(1).getDataTime());

        // blaclkList takes no boolean and returns three entries here. The third is 57001, with its
        // province, its check flag set and its lack of 40.
        List<StationItem> blackList = service.blaclkList(StationType.Nat, day1, day2);
        assertEquals(3, blackList.size());
        StationItem last = blackList.get(2);
        assertEquals("57001", last.getStation());
        assertEquals("4200", last.getProvince());
        assertTrue(last.isCheck());
        assertEquals(40, last.getLack());
        // With the boolean false, the daily rows give no provinces.
        assertTrue(service.dailyCountGroupByProvince(StationType.Nat, false, day1, day2).isEmpty());
    }

    @Test
    public void eslDetailSelectsByStationProvinceOrAll() {
        Date day1 = at(2026, 3, 1, 0, 0);
        Date day2 = at(2026, 3, 2, 0, 0);
        detail("54511", "1100", at(2026, 3, 1, 5, 0));
        detail("54512", "1100", at(2026, 3, 1, 6, 0));
        detail("57001", "4200", at(2026, 3, 1, 7, 0));
        detail("57001", "4200", at(2026, 3, 5, 7, 0));

        // The 57001 row dated after day2 falls outside the range. Station 54511 gets its single
        // row with DETAILS unchanged.
        List<StationDetail> station = service.stationESLDetail(StationType.Nat, true, day1, day2, "54511");
        assertEquals(1, station.size());
        assertEquals("{\"err\":[\"f12001\"]}", station.get(0).getDetails());
        assertEquals(2, service.provinceESLDetail(StationType.Nat, true, day1, day2, "1100").size());
        // Province code 0000 selects every province, giving the three rows in range.
        assertEquals(3, service.provinceESLDetail(StationType.Nat, true, day1, day2, "0000").size());
    }

    @Test
    public void tableCheckLogsEachMalformedStationRow() {
        insert("sta_mdos_nat", natStation("54511", "20000101", "99991231", "1100", 1));
        Map<String, Object> nat = natStation("54512", "20000101", "99991231", "1100", 1);
        nat.put("time_lauto", "13,1");
        // Of the two nat rows, only this one, with time_lauto 13,1, is expected to be logged.
        insert("sta_mdos_nat", nat);
        insert("sta_mdos_reg", regStation("650001", "A0001", "20000101", "99991231", "6500", 1));
        Map<String, Object> rain = regStation("650002", "A0002", "20000101", "99991231", "6500", 1);
        rain.put("time_autorain", "5");
        insert("sta_mdos_reg", rain);
        insert("sta_mdos_reg", regStation("650003", "A0003", "x", "99991231", "6500", 1));
        // A single-value time_autorain, a non-date starttime and a check flag of 2 each make a reg
        // row malformed; 650001 stays valid.
        insert("sta_mdos_reg", regStation("650004", "A0004", "20000101", "99991231", "6500", 2));

        // logged() collects the messages the check writes. Each message starts with the faulty
        // column and names the row's station.
        List<String> nats = logged(() -> TableInfoChecker.check("nat"));
        assertEquals(1, nats.size());
        assertTrue(nats.get(0), nats.get(0).startsWith("time_lauto is wrong.") && nats.get(0).contains("54512"));

        List<String> regs = logged(() -> TableInfoChecker.check("reg"));
        // The reg messages follow insertion order here and name the five-character code, such as
        // A0002.
        assertEquals(3, regs.size());
        assertTrue(regs.get(0).startsWith("time_autorain is wrong.") && regs.get(0).contains("A0002"));
        assertTrue(regs.get(1).startsWith("starttime is wrong.") && regs.get(1).contains("A0003"));
        assertTrue(regs.get(2).startsWith("c_ischeck is wrong.") && regs.get(2).contains("A0004"));
    }
}
