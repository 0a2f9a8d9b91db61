/*
 * Holds one station's metadata and, optionally, one observation row, and provides the counting
 * that subclasses use to score element quality. Per-element flags in the station map, where 1
 * means the element is observed, decide how many values are expected. stationElementsRSum weighs
 * flags by fixed counts, while stationElementsRSumByMonth also tests an active-month window
 * against mon. elementSum then reads quality codes from the row and sorts them into lack, error,
 * suspect and right lists. Both constructors need c_ischeck, iiiii and provnice in the station
 * map.
 */
package assessment.service.transformation;

import assessment.bean.Detail;
import assessment.bean.StationAssessmentResult;
import assessment.utils.TableInfoChecker;
import assessment.utils.Utils;

import com.google.common.base.Strings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.nutz.lang.Lang;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * Base class for per-station element statistics. Only the data constructor fills data, updateTime,
 * dataCal and dataDateStr. Objects built from a month alone leave these null.
 */
public abstract class EleStatic {
	private static final Log log = Logs.get();
	
	private final static String  ID_DATE_FORMAT_STR = "yyyyMMddHHmmss";
	/**
	 * Formats the row's data time as the 14-digit stamp that subclasses put into result ids.
	 */
	private final static DateFormat ID_DATE_FORMAT = new SimpleDateFormat(ID_DATE_FORMAT_STR);
	
	/**
	 * 源数据，只有在初始化的时候带参数 才赋值
	 */
	protected Map<String,Object> data;
	/**
	 * 站信息
	 */
	protected Map<String,Object> station;
	/**
	 * 月份
	 * 由月份去判断是否是自动要素的开始结束时间
	 */
	protected int mon;

	protected boolean isCheck;
	/**
	 * 省份码
	 */
	protected String ncode;
	/**
	 * 5位区站号
	 */
	protected String iiiii;
	/**
	 * 6位区站号
	 */
	protected String v01000;
	/**
	 * 消息更新时间
	 */
	protected Date updateTime;
	/**
	 * 数据时段
	 */
	protected String dataDateStr;
	/**
	 * 数据时间
	 */
	protected Calendar dataCal;
	
	public EleStatic(int mon,Map<String, Object> station) {
		super();
		this.station = station;
		this.mon = mon;
		this.isCheck = Lang.parseBoolean(station.get("c_ischeck").toString());
		this.iiiii = station.get("iiiii").toString().trim();
		this.v01000 = Utils.stationCodeConvert5to6(iiiii);
		this.ncode = station.get("provnice").toString().trim();
	}
	
	public EleStatic(Map<String, Object> data,Map<String, Object> station) {
		// Delegates with month 0 so the station fields are parsed in one place, then replaces mon
		// with the row's month from v04002.
		this(0,station);
		this.mon = Integer.parseInt(data.get("v04002").toString().trim());
		this.data = data;
		this.updateTime = (Date) data.get("c_iymdhm");
		dataCal = Calendar.getInstance();
		dataCal.setTime((Date)data.get("c_datatime"));
		// c_datatime must be a Date; it feeds both dataCal and the id stamp.
		this.dataDateStr = ID_DATE_FORMAT.format((Date)data.get("c_datatime"));
	}

	public abstract List<StationAssessmentResult> getAllLackList() ;
	
	public abstract List<StationAssessmentResult> getAllLackList(Date dataTime) ;
	
	public abstract List<StationAssessmentResult> getAllLackList(Date dataTime,Integer hour) ;
	
	/**
	 * Returns 1 when the flag is 1 and mon falls in the active window, otherwise 0. The time field
	 * "a,b" gives start month b and end month a-1, with 0 read as 12. For example, "11,3" means
	 * March to October. A value of "," means all year, and a malformed value no month.
	 */
	protected int stationElementsRSumByMonth(String timeField, String itemField){
		int v_receive = 0;
		int i_lauto_startmon = 0;
		int i_lauto_endmon = 0;
		
		String s_time_lauto = station.get(timeField).toString().trim();
        // The flag must parse as an integer; a missing key or non-numeric text throws.
        int i_item_lauto = Integer.parseInt(station.get(itemField).toString().trim());
        
        if(TableInfoChecker.autoRain(s_time_lauto)==false){
        	log.warn(iiiii+" s_time_vauto fomart error");
        	i_lauto_startmon = 0;
        	i_lauto_endmon = 0;
        }
        else if (i_item_lauto == 1 && s_time_lauto.equals(","))
        {
            i_lauto_startmon = 1;
            i_lauto_endmon = 12;
        }
        else if (i_item_lauto == 1 && !s_time_lauto.equals(","))
        {
            String[] s_mon = s_time_lauto.split(",");
            i_lauto_startmon = Integer.parseInt(s_mon[1]);
            // The first number is one past the last month, so "1,5" gives end 0, which is mapped
            // to 12: May to December.
            i_lauto_endmon = Integer.parseInt(s_mon[0]) - 1;
            if (i_lauto_endmon == 0)
            {
                i_lauto_endmon = 12;
            }
        }

        // Both bounds are tested together, so a window whose start exceeds its end, such as "3,11"
        // (start 11, end 2), matches no month.
        if (i_item_lauto == 1 && mon <= i_lauto_endmon && mon >= i_lauto_startmon)
        {
            v_receive++;
        }
        
        return v_receive;
	}
	
	
	/**
	 * 通过元素key进行计数
	 * @param stationsElement
	 * @return
	 */
	protected int stationElementsRSum(Map<String,Integer> stationsElement){
		// Each key names a station flag, and its weight is added when that flag reads 1. For
		// example {item_p:5, item_sealevelp:1} with item_p 1 and item_sealevelp 0 gives 5. A key
		// absent from the station map throws.
		int r = 0;
		
		
        for(Map.Entry<String, Integer> e : stationsElement.entrySet()){
        	int item = Integer.parseInt(station.get(e.getKey()).toString().trim());
        	if(item == 1){
        		r += e.getValue();
        	}
        }
		
		return r;
	}
	
	/**
	 * 要素统计
	 * @param elementsMap
	 * @param receive
	 * @return
	 */
	public Detail elementSum(Map<String,List<String>> elementsMap,int receive){
		
		// Only elements whose station flag is 1 are graded, and data is read only when receive is
		// nonzero; objects built from a month alone have null data and need receive 0 here.
		List<String> lackList = new ArrayList<String>();
		List<String> suspiList = new ArrayList<String>();
		List<String> errList = new ArrayList<String>();
		List<String> rightList = new ArrayList<String>();
		Detail details = new Detail();
		
		for(Map.Entry<String, List<String>> elements :  elementsMap.entrySet()){
			/*
			 * 元素是否计数
			 */
	    	int item = Integer.parseInt(station.get(elements.getKey()).toString().trim());
	    	if(item == 1){
	    		/*
	    		 * 判断元素质量 
	    		 */
	    		for(String _element : elements.getValue()){
	    			
	            	// A zero receive skips every element, leaving all four lists empty.
	            	if(receive == 0 ){
	            		continue;
	            	}
	            	
	            	// Row values must be String or null, and an empty string counts as missing.
	            	String qCode = Strings.emptyToNull((String)data.get(_element));
	            	//LACK
	            	if(qCode == null || qCode.equals("8") || qCode.equals("7")){
	            		lackList.add(_element);
	            	}else if(qCode.equals("0") || qCode.equals("3") || qCode.equals("4")){
	            		// Only the count of right values is used later, so an empty placeholder is
	            		// stored instead of the column name.
	            		rightList.add("");
	            	}else if(qCode.equals("2")){
	            		//错误
	            		errList.add(_element);
	            	}else if(qCode.equals("1")){
	            		//疑错
	            		suspiList.add(_element);
	            	}
	            	
	            }//end for
	    	}//end if
            
        }//end for
		
        details.setLack(lackList.toArray(new String[0]));
        details.setErr(errList.toArray(new String[0]));
        details.setSuspi(suspiList.toArray(new String[0]));
        details.setRight(rightList.toArray(new String[0]));
        return details;
	}

}
