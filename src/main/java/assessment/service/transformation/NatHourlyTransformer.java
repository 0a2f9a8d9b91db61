/*
 * Converts one national hourly row into eight assessment results, one per element category. The
 * station is looked up by the row's v01000 code at its data time with the "nat" key. When none is
 * found, a warning is logged and null, not an empty list, is returned. Otherwise one NatEleStatic
 * grades every category.
 */
package assessment.service.transformation;

import assessment.bean.StationAssessmentResult;
import assessment.db.StationInfo;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.nutz.log.Log;
import org.nutz.log.Logs;

public class NatHourlyTransformer implements Transformer {
	private static final Log log = Logs.get();
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> transform(Class<T> classOfT, Map<String, Object> data) {
		// The v01000 code is passed to the lookup unchanged.
		String iiiii = data.get("v01000").toString();
		
		Date dataTime = (Date) data.get("c_datatime");
		Map<String,Object> station = StationInfo.getInstance().getInfoByTimeStampStation(dataTime, iiiii, "nat");
		
		if(station.isEmpty()){
			log.warn(iiiii+" not in station table");
			return null;
		}
		
		NatEleStatic ele = new NatEleStatic(data, station);
		
		// The class argument is not used; results come back as StationAssessmentResult objects in
		// the order PRCP, TEMP, PRSR, WIND, HMDT, GRTM, VISA, EVAP.
		return (List<T>) Lists.newArrayList(
				ele.bornAssessmentResult("PRCP"),
				ele.bornAssessmentResult("TEMP"),
				ele.bornAssessmentResult("PRSR"),
				ele.bornAssessmentResult("WIND"),
				ele.bornAssessmentResult("HMDT"),
				ele.bornAssessmentResult("GRTM"),
				ele.bornAssessmentResult("VISA"),
				ele.bornAssessmentResult("EVAP")
				);
		
	}

}
