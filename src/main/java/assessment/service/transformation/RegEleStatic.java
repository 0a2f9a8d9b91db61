/*
 * Builds assessment results for a regional station, one per element category: precipitation,
 * temperature, pressure, wind and humidity. The getXxxReceive methods ask the inherited counting
 * helpers for each category's expected number of values. bornAssessmentResult pairs that count
 * with the element codes to check, then turns the inherited elementSum output into right, error,
 * suspicious and missing counts. The getAllLackList overloads build results for hours with no data
 * at all. Station identity, check flag and times come from fields inherited from EleStatic.
 */
package assessment.service.transformation;

import assessment.bean.Detail;
import assessment.bean.StationAssessmentResult;
import assessment.utils.Utils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.log.Log;
import org.nutz.log.Logs;

public class RegEleStatic extends  EleStatic{
    private static final Log log = Logs.get();

    /**
     * Takes a data row and its station record; RegHourlyTransformer builds objects this way before
     * calling bornAssessmentResult.
     */
    public RegEleStatic(Map<String, Object> data, Map<String, Object> station) {
        super(data, station);
    }

    /**
     * Month-based form with no data row, handed straight to EleStatic.
     */
    public RegEleStatic(int mon, Map<String, Object> station) {
        super(mon, station);
    }

    /**
     *
     * @return 要素总的接收数量
     */
    public int getAllReceive(){
        // Each call recomputes all five category counts through the inherited helpers; nothing is
        // cached.
        return getPrcpReceive() + getTempReceive() + getPrsrReceive() + getWindReceive() + getHmdtReceive();
    }

    /**
     * 根据月份计算降水的应接收项次
     * @return RD_PRCP的应接收项次
     */
    public int getPrcpReceive(){
        // Unlike the other categories, precipitation passes the time_autorain column alongside
        // item_autorain rather than a fixed per-item count.
        return stationElementsRSumByMonth("time_autorain", "item_autorain");
    }

    /**
     * 获取RD_TEMP的应接收项次
     * @return RD_TEMP的应接收项次
     */
    public int getTempReceive(){
        Map<String,Integer> map = new HashMap<String,Integer>();
        // The 3 matches the three temperature codes listed for item_t in bornAssessmentResult;
        // keep the two in step when codes change.
        map.put("item_t", 3);
        return stationElementsRSum(map);
    }

    /**
     * 获取RD_PRSR的应接收项次
     * @return RD_PRSR的应接收项次
     */
    public int getPrsrReceive(){
        Map<String,Integer> map = new HashMap<String,Integer>();
        map.put("item_p", 3);
        return stationElementsRSum(map);
    }

    /**
     * 获取RD_WIND的应接收项次
     * @return RD_WIND的应接收项次
     */
    public int getWindReceive(){
        Map<String,Integer> map = new HashMap<String,Integer>();
        // Each of the four wind items carries 2, matching the two codes listed for it in
        // bornAssessmentResult.
        map.put("item_f", 2);
        map.put("item_fauto", 2);
        map.put("item_fmost", 2);
        map.put("item_fmaximum", 2);
        return stationElementsRSum(map);
    }

    /**
     * 获取RD_HMDT的应接收项次
     * @return RD_HMDT的应接收项次
     */
    public int getHmdtReceive(){
        Map<String,Integer> map = new HashMap<String,Integer>();
        // The 2 matches the two humidity codes listed for item_u in bornAssessmentResult.
        map.put("item_u", 2);
        return stationElementsRSum(map);
    }




    /**
     * 生成某一要素的评估结果对象
     * @param  cate 要素分类
     * @return 某一要素总体的评估对象
     */
    public StationAssessmentResult bornAssessmentResult(String cate) {
        StationAssessmentResult result = new StationAssessmentResult();
        int v_receive = 0;		// 应上报个数
        int v_right = 0;		// 合格个数
        int v_err   = 0;		// 错误个数
        int v_suspi = 0;		// 可疑个数
        int v_lack  = 0;		// 缺报个数/漏报

        // Maps each station item column to the element codes it covers; elementSum receives this
        // map together with the expected count.
        Map<String, List<String>> elementsMap = new HashMap<String,List<String>>();
        Detail details = new Detail();
        // A category that matches no branch leaves v_receive at zero and details as a freshly
        // built Detail.
        if (cate.equals("PRCP")){
            v_receive = getPrcpReceive();	// 降水应接收个数
            elementsMap.put("item_autorain", Lists.newArrayList("f13019"));
            details = elementSum(elementsMap, v_receive);

        } else if (cate.equals("TEMP")){
            v_receive = getTempReceive();	// 温度总要素应接收个数
            elementsMap.put("item_t", Lists.newArrayList("f12001", "f12211", "f12212"));
            details = elementSum(elementsMap, v_receive);

        } else if (cate.equals("PRSR")){
            v_receive = getPrsrReceive();	// 气压总要素应接收个数
            elementsMap.put("item_p", Lists.newArrayList("f10004", "f10201", "f10202"));
            details = elementSum(elementsMap, v_receive);

        } else if (cate.equals("WIND")){
            v_receive = getWindReceive();	// 风总要素应接收个数
            elementsMap.put("item_f", Lists.newArrayList("f11001_002", "f11002_002"));
            elementsMap.put("item_fauto", Lists.newArrayList("f11202_010", "f11042_010"));
            elementsMap.put("item_fmost", Lists.newArrayList("f11043", "f11041"));
            elementsMap.put("item_fmaximum", Lists.newArrayList("f11202", "f11042"));
            details = elementSum(elementsMap, v_receive);

        } else if (cate.equals("HMDT")){
            v_receive = getHmdtReceive();	// 相对湿度总要素应接收个数
            elementsMap.put("item_u", Lists.newArrayList("f13003","f13007"));
            details = elementSum(elementsMap, v_receive);
        }

        // Right entries are counted and then cleared so they stay out of the JSON details; the
        // count must be read before the clear.
        v_right = details.getRight().length;
        details.setRight(new String[]{});
        v_err = details.getErr().length;
        v_suspi   = details.getSuspi().length;
        // Missing is whatever remains after the found values, e.g. expected 72 with 70 right, 1
        // error and 0 suspicious gives 1 missing.
        v_lack  = v_receive - v_right - v_err - v_suspi;
        // Concatenates station code, date string and category, so each category of one station and
        // time gets its own id.
        String id = v01000 + dataDateStr + cate;
        result.setElementCode(cate);
        result.setReceive(v_receive);
        result.setRight(v_right);
        result.setErr(v_err);
        result.setSuspi(v_suspi);
        result.setCheck(isCheck);
        result.setLack(v_lack);
        result.setDataTime(dataCal.getTime());
        result.setUpdateTime(updateTime);
        result.setV01000(v01000);
        result.setIiiii(iiiii);
        result.setNcode(ncode);
        result.setId(id);
        /**
         * 仅在存在错误/可疑/缺测时记录详情
         */
        String _details = null;
        // The test uses the lack list returned by elementSum, not the computed v_lack; when all
        // three lists are empty the details stay null.
        if( details.getErr().length + details.getLack().length + details.getSuspi().length > 0){
            _details = Json.toJson(details, JsonFormat.compact());
        }
        result.setDetails(_details);
        return result;
    }

    @Override
    public List<StationAssessmentResult> getAllLackList(){
        StationAssessmentResult prcpResult = new StationAssessmentResult();
        StationAssessmentResult tempResult = new StationAssessmentResult();
        StationAssessmentResult prsrResult = new StationAssessmentResult();
        StationAssessmentResult windResult = new StationAssessmentResult();
        StationAssessmentResult hmdtResult = new StationAssessmentResult();
        List<StationAssessmentResult> list = Lists.newArrayList(prcpResult, tempResult, prsrResult, windResult, hmdtResult);

        // Shared fields: the six-character code rebuilt from iiiii, zero found counts, and a
        // details string marking everything missing.
        for(StationAssessmentResult r: list){
            r.setIiiii(iiiii);
            r.setV01000(Utils.stationCodeConvert5to6(iiiii));
            r.setNcode(ncode);
            r.setCheck(isCheck);
            r.setDetails("{lack:['all']}");
            r.setRight(0);
            r.setSuspi(0);
            r.setErr(0);
        }
        // Lack equals the expected count, so right + err + suspi + lack still equals receive; no
        // times are set here, the overloads add them.
        prcpResult.setReceive(getPrcpReceive());
        prcpResult.setLack(prcpResult.getReceive());
        prcpResult.setElementCode("PRCP");
        tempResult.setReceive(getTempReceive());
        tempResult.setLack(tempResult.getReceive());
        tempResult.setElementCode("TEMP");
        prsrResult.setReceive(getPrsrReceive());
        prsrResult.setLack(prsrResult.getReceive());
        prsrResult.setElementCode("PRSR");
        windResult.setReceive(getWindReceive());
        windResult.setLack(windResult.getReceive());
        windResult.setElementCode("WIND");
        hmdtResult.setReceive(getHmdtReceive());
        hmdtResult.setLack(hmdtResult.getReceive());
        hmdtResult.setElementCode("HMDT");
        return list;
    }

    @Override
    public List<StationAssessmentResult> getAllLackList(Date dataTime){
        List<StationAssessmentResult> oneDayList = new ArrayList<>();
        // Twenty-four hourly slots with five results each, so one day yields 120 entries.
        for(int i = 0; i < 24; i++){
            oneDayList.addAll(getAllLackList(dataTime, i));
        }
        return oneDayList;
    }

    @Override
    public List<StationAssessmentResult> getAllLackList(Date dataTime, Integer hour){
        // get a template
        List<StationAssessmentResult> oneHourList = getAllLackList();
        // A new template list is built per call, so setting times here does not touch other hours'
        // results.
        for(StationAssessmentResult r: oneHourList){
            // set time
            Calendar cal = Calendar.getInstance();
            cal.setTime(dataTime);
            // Hour is an offset added to dataTime, e.g. hour 5 on a midnight start gives 05:00;
            // the same instant is also used as updateTime.
            cal.add(Calendar.HOUR_OF_DAY, hour);
            r.setDataTime(cal.getTime());
            r.setUpdateTime(cal.getTime());
        }
        return oneHourList;
    }
}
