/*
 * Turns one raw abnormal-value row into a single StationAbnomal record. The six-digit code in
 * V01000 is converted to five digits with Utils.stationCodeConvert6to5 and used to look up station
 * details. Those details supply the province code, type and check flag. The row's date parts,
 * update time, element code, F_2 code and value are copied across, and an unknown station still
 * yields a record.
 */
package assessment.service.transformation;

import assessment.bean.StationAbnomal;
import assessment.db.StationInfo;
import assessment.utils.Utils;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.nutz.lang.Lang;

public class AbnormalTransformer implements Transformer{
	
	/**
	 * The class argument is not consulted; the result is always a one-element list holding a
	 * StationAbnomal, cast to List<T>.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> transform(Class<T> classOfT, Map<String, Object> dataList) {
		String iiiii = Utils.stationCodeConvert6to5(dataList.get("V01000").toString());
		Map<String, Object> station = StationInfo.getInstance().getInfoByTimeStampStation(iiiii);
		
		String ncode ;
		// A station not found in the table gets the literal text "null" as its province code and
		// type, and is not checked.
		if(station.isEmpty()){
			ncode = "null";
		}else{
			ncode = station.get("provnice").toString().trim();
		}
		
		StationAbnomal sta = new StationAbnomal();
		sta.setV01000(dataList.get("V01000").toString());
		sta.setIiiii(iiiii);
		sta.setType(String.valueOf(station.get("type")));
		sta.setNcode(ncode);
		// The isEmpty test comes first, so an unknown station yields false without reading
		// c_ischeck from the empty map.
		sta.setCheck(!station.isEmpty() && Lang.parseBoolean(station.get("c_ischeck").toString()));
		
		Calendar dataCal = Calendar.getInstance();
		// V04002 holds a month counted from 1, while Calendar months start at 0, so "7" becomes
		// Calendar.JULY (6). The fields are read in the JVM default time zone.
		dataCal.set(
				Integer.parseInt(dataList.get("V04001").toString()), 
				Integer.parseInt(dataList.get("V04002").toString())-1, 
				Integer.parseInt(dataList.get("V04003").toString()), 
				Integer.parseInt(dataList.get("V04004").toString()), 
				Integer.parseInt(dataList.get("V04005").toString()),
				Integer.parseInt(dataList.get("V04006").toString()));
		// set() keeps the milliseconds of the instant taken by getInstance(), so without this two
		// rows with equal fields would get different times.
		dataCal.set(Calendar.MILLISECOND, 0);
		
		sta.setDataTime(dataCal.getTime());
		// C_ITIME must already be a Date; any other type throws ClassCastException.
		sta.setUpdateTime((Date) dataList.get("C_ITIME"));
		sta.setElementCode(dataList.get("C_CODE").toString().trim());
		sta.setfCode(dataList.get("F_2").toString());
		sta.setValue(dataList.get("V_VALUE").toString());
		
		return (List<T>) Lists.newArrayList(sta);
	}

}
