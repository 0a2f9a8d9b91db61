/*
 * Scores one station's hourly row per element category and builds placeholder results for missing
 * hours. bornAssessmentResult maps a category code to its station flags and quality-code columns.
 * It takes the expected count from the matching get...Receive method, grades the columns through
 * elementSum, and turns the lists into counts, an id and optional JSON details. getAllLackList
 * builds eight all-missing results from station data alone, and its date overloads stamp them with
 * hours. Each receive weight equals the length of the column list under the same flag, so expected
 * and graded counts line up.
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

public class NatEleStatic extends EleStatic{

	/**
	 * Needs both the row and the station; bornAssessmentResult requires this form because it reads
	 * dataCal and dataDateStr.
	 */
	public NatEleStatic(Map<String, Object> data,Map<String, Object> station) {
		super(data,station);
	}

	/**
	 * Builds from a month alone, which serves the getAllLackList methods since they read no row
	 * data.
	 */
	public NatEleStatic(int mon,Map<String, Object> station) {
		super(mon,station);
	}

	final static Log log = Logs.get();
	
	/**
	 * cate must be one of PRCP, TEMP, PRSR, WIND, VISA, EVAP, GRTM or HMDT; any other code leaves
	 * receive 0 and an empty Detail, giving a result with every count 0.
	 */
	public StationAssessmentResult bornAssessmentResult(String cate){
		StationAssessmentResult result = new StationAssessmentResult();
		
		int v_receive = 0;
		int v_right = 0;
		int v_err = 0;
		int v_suspi = 0;
		int v_lack = 0;
		
		Map<String,List<String>> elementsMap = new HashMap<String, List<String>>();
		Detail details = new Detail();

		if(cate.equals("PRCP")){
			/*
			 * 降水 
			 */
			v_receive = getPrcpReceive();
			// One column under a month-windowed flag, matching the receive of 0 or 1 returned for
			// rain.
			elementsMap.put("item_autorain", Lists.newArrayList("f13019"));
			details = elementSum(elementsMap, v_receive);
			
						
		}else if(cate.equals("TEMP")){
			/*
			 * 气温 
			 */
			v_receive = getTempReceive();
			elementsMap.put("item_t", Lists.newArrayList(
					"f12001",
					"f12211",
					"f12212",
					"f12220_024",
					"f12016",
					"f12017"
					));
			details = elementSum(elementsMap, v_receive);
		}else if(cate.equals("PRSR")){
			/*
			 * 气压
			 */
			v_receive = getPrsrReceive();
			elementsMap.put("item_p", Lists.newArrayList(
					"f10004",
					"f10201",
					"f10202",
					"f10060_003",
					"f10060_024"
					));
			// Each flag key is graded separately, so a station with item_p 1 and item_sealevelp 0
			// is graded on five columns against a receive of 5.
			elementsMap.put("item_sealevelp", Lists.newArrayList("f10005"));
			details = elementSum(elementsMap, v_receive);
		}else if(cate.equals("WIND")){
			/*
			 * 风
			 */
			v_receive = getWindReceive();
			elementsMap.put("item_f", Lists.newArrayList(
					"f11001_002",
					"f11002_002",
					"f11044_006",
					"f11045_006",
					"f11044_012",
					"f11045_012"
					));
			elementsMap.put("item_fauto", Lists.newArrayList(
					"f11202_010",
					"f11042_010"
					));
			elementsMap.put("item_fmost", Lists.newArrayList(
					"f11043",
					"f11041"
					));
			elementsMap.put("item_fmaximum", Lists.newArrayList(
					"f11202",
					"f11042"
					));
			details = elementSum(elementsMap, v_receive);
		}else if(cate.equals("VISA")){
			/*
			 * 能见度
			 */
			v_receive = getVisaReceive();
			elementsMap.put("item_v_auto", Lists.newArrayList(
					"f20001_052",
					"f20001_052_010",
					"f20001_006"
					));
			details = elementSum(elementsMap, v_receive);
		}else if(cate.equals("EVAP")){
			/*
			 * 蒸发
			 */
			v_receive = getEvapReceive();
			elementsMap.put("item_lauto", Lists.newArrayList("f13031"));
			details = elementSum(elementsMap, v_receive);
		}else if(cate.equals("GRTM")){
			/*
			 * 地温
			 */
			v_receive = getGrtmReceive();
			elementsMap.put("item_d0", Lists.newArrayList(
					"f12061_001",
					"f12213_001",
					"f12214_001"
					));
			elementsMap.put("item_d05", Lists.newArrayList("f12030_005"));
			elementsMap.put("item_d10", Lists.newArrayList("f12030_010"));
			elementsMap.put("item_d15", Lists.newArrayList("f12030_015"));
			elementsMap.put("item_d20", Lists.newArrayList("f12030_020"));
			elementsMap.put("item_d40", Lists.newArrayList("f12030_040"));
			elementsMap.put("item_d80", Lists.newArrayList("f12030_080"));
			elementsMap.put("item_d160", Lists.newArrayList("f12030_160"));
			elementsMap.put("item_d320", Lists.newArrayList("f12030_320"));
			elementsMap.put("item_tg", Lists.newArrayList(
					"f12061_002",
					"f12213_002",
					"f12214_002"
					));
			
			details = elementSum(elementsMap, v_receive);
		}else if(cate.equals("HMDT")){
			/*
			 * 湿度
			 */
			v_receive = getHmdtReceive();
			
			elementsMap.put("item_u", Lists.newArrayList(
					"f13003",
					"f13007"
					));
			elementsMap.put("item_td", Lists.newArrayList(
					"f12003"
					));
			elementsMap.put("item_e", Lists.newArrayList(
					"f13004"
					));
			
			details = elementSum(elementsMap, v_receive);
		}
		
		//RIGHT
		v_right = details.getRight().length ;
		// Right entries are emptied after counting so the JSON details list only lacking, error
		// and suspect columns.
		details.setRight(new String[0]);
		
		//ERR
		v_err = details.getErr().length ;
		//SUSPI
		v_suspi = details.getSuspi().length ;
		//LACK
		v_lack = v_receive-v_right-v_err-v_suspi ;
		
		// Joins the six-digit station code, the 14-digit data time and the category code into one
		// id.
		String id = v01000+dataDateStr+cate;
		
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

		String _details = null; 
		if(details.getErr().length+
				details.getLack().length+
				details.getSuspi().length > 0){
			/*
			 * 如果有错误 疑错 缺测 则保存明细json
			 */
			_details = Json.toJson(details, JsonFormat.compact());
		}
		
		result.setDetails(_details);
		
		return result;
		
	}
	
	/**
	 * Sums all eight category receives; GRTM alone contributes 14 when every soil flag is 1.
	 */
	public int getAllReceive(){
		return 
			getPrcpReceive()+
			getTempReceive()+
			getPrsrReceive()+
			getWindReceive()+
			getVisaReceive()+
			getEvapReceive()+
			getGrtmReceive()+
			getHmdtReceive();
	}

	
	//=================================元素应收===============================
	public int getPrcpReceive() {
		// Rain expects one value, and only in months inside the time_autorain window.
		return stationElementsRSumByMonth("time_autorain","item_autorain");
	}
	
	public int getTempReceive() {
		Map<String,Integer> map = new HashMap<String, Integer>();
		map.put("item_t", 6);
		return stationElementsRSum(map);
	}
	
	public int getPrsrReceive() {
		Map<String,Integer> map = new HashMap<String, Integer>();
		map.put("item_p", 5);
		map.put("item_sealevelp", 1);
		return stationElementsRSum(map);
	}
	
	public int getWindReceive() {
		Map<String,Integer> map = new HashMap<String, Integer>();
		map.put("item_f", 6);
		map.put("item_fauto", 2);
		map.put("item_fmost", 2);
		map.put("item_fmaximum", 2);
		return stationElementsRSum(map);
	}
	
	public int getVisaReceive() {
		Map<String,Integer> map = new HashMap<String, Integer>();
		map.put("item_v_auto", 3);
		return stationElementsRSum(map);
	}
	
	/**
	 * Applies the same month-window rule as rain, but to time_lauto.
	 */
	public int getEvapReceive() {
		return stationElementsRSumByMonth("time_lauto","item_lauto");
		
	}
	
	/**
	 * At most fourteen columns: three at the surface, one per depth key, and three for item_tg.
	 */
	public int getGrtmReceive() {
		Map<String,Integer> map = new HashMap<String, Integer>();
		map.put("item_d0", 3);
		map.put("item_d05", 1);
		map.put("item_d10", 1);
		map.put("item_d15", 1);
		map.put("item_d20", 1);
		map.put("item_d40", 1);
		map.put("item_d80", 1);
		map.put("item_d160", 1);
		map.put("item_d320", 1);
		map.put("item_tg", 3);
		
		return stationElementsRSum(map);
	}
	
	public int getHmdtReceive() {
		Map<String,Integer> map = new HashMap<String, Integer>();
		map.put("item_u", 2);
		map.put("item_td", 1);
		map.put("item_e", 1);
		
		return stationElementsRSum(map);
	}

	@Override
	public List<StationAssessmentResult> getAllLackList() {
		StationAssessmentResult prcpResult = new StationAssessmentResult();
		StationAssessmentResult tempResult = new StationAssessmentResult();
		StationAssessmentResult prsrResult = new StationAssessmentResult();
		StationAssessmentResult windResult = new StationAssessmentResult();
		StationAssessmentResult visaResult = new StationAssessmentResult();
		StationAssessmentResult evapResult = new StationAssessmentResult();
		StationAssessmentResult grtmResult = new StationAssessmentResult();
		StationAssessmentResult hmdtResult = new StationAssessmentResult();
		
		// This order (PRCP, TEMP, PRSR, WIND, VISA, EVAP, GRTM, HMDT) differs from the order
		// NatHourlyTransformer emits.
		List<StationAssessmentResult> list = 
				Lists.newArrayList(
						prcpResult,
						tempResult,
						prsrResult,
						windResult,
						visaResult,
						evapResult,
						grtmResult,
						hmdtResult
						);
		
		// Every result is marked fully lacking with fixed details text. Data time, update time and
		// id are not set here, so callers such as the hourly overload fill in the times.
		for(StationAssessmentResult r : list){
			r.setIiiii(iiiii);
			r.setV01000(Utils.stationCodeConvert5to6(iiiii));
			r.setNcode(ncode);
			r.setCheck(isCheck);
			r.setDetails("{lack:['all']}");
			r.setRight(0);
			r.setSuspi(0);
			r.setErr(0);
		}
		
		prcpResult.setReceive(getPrcpReceive());
		// Lack equals receive, so a category with no active flags gets receive 0 and lack 0.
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
		
		visaResult.setReceive(getVisaReceive());
		visaResult.setLack(visaResult.getReceive());
		visaResult.setElementCode("VISA");
		
		evapResult.setReceive(getEvapReceive());
		evapResult.setLack(evapResult.getReceive());
		evapResult.setElementCode("EVAP");
		
		grtmResult.setReceive(getGrtmReceive());
		grtmResult.setLack(grtmResult.getReceive());
		grtmResult.setElementCode("GRTM");
		
		hmdtResult.setReceive(getHmdtReceive());
		hmdtResult.setLack(hmdtResult.getReceive());
		hmdtResult.setElementCode("HMDT");
		
		return list;
	}

	@Override
	public List<StationAssessmentResult> getAllLackList(Date dataTime) {
		List<StationAssessmentResult> oneDayList = new ArrayList<StationAssessmentResult>();
		// Twenty-four calls give 24 × 8 = 192 results, for hours 0 to 23 after dataTime.
		for(int i = 0 ; i < 24 ; i++){
			oneDayList.addAll(getAllLackList(dataTime, i));
		}
		return oneDayList;
	}

	@Override
	public List<StationAssessmentResult> getAllLackList(Date dataTime, Integer hour) {
		// Each call builds a fresh list, so every hour's results are separate objects and setting
		// one hour's times does not touch another's.
		List<StationAssessmentResult> oneHourList = getAllLackList();
		
		for(StationAssessmentResult r : oneHourList){
			Calendar cal = Calendar.getInstance();
			cal.setTime(dataTime);
			// add() carries into the next day, so dataTime at 20:00 plus hour 5 gives 01:00 the
			// following day.
			cal.add(Calendar.HOUR_OF_DAY, hour);
			r.setDataTime(cal.getTime());
			// The update time gets the same shifted time as the data time.
			r.setUpdateTime(cal.getTime());
		}
		
		return oneHourList;
	}
	
}
