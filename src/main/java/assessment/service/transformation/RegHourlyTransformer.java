/*
 * Turns one regional data row into five assessment results, one per element category in the fixed
 * order PRCP, TEMP, PRSR, WIND, HMDT. The row's six-character station code is shortened to the
 * five-character form and, with the row's data time, used to fetch the station record; row and
 * record then go to RegEleStatic.
 */
package assessment.service.transformation;

import assessment.bean.StationAssessmentResult;
import assessment.db.StationInfo;
import assessment.utils.Element;
import assessment.utils.Utils;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * builds the hourly assessment results of a regional station
 */
public class RegHourlyTransformer implements Transformer{
    private static final Log log = Logs.get();

    @Override
    public <T> List<T> transform(Class<T> classOfT, Map<String, Object> data) {

        // The row must hold v01000 and a Date under c_datatime.
        String iiiii = Utils.stationCodeConvert6to5(data.get("v01000").toString());
        Date dataTime = (Date)data.get("c_datatime");
        Map<String, Object> station = StationInfo.getInstance().getInfoByTimeStampStation(dataTime, iiiii, "reg");

        // Returns null, not an empty list, when the station lookup finds nothing, so callers must
        // check for it.
        if(station.isEmpty()){
            log.warn(iiiii + " not in station table");
            return null;
        }
        RegEleStatic ele = new RegEleStatic(data, station);
        // classOfT is not consulted; the list is cast unchecked and its elements are
        // StationAssessmentResult whatever T is.
        return (List<T>) Lists.newArrayList(
                ele.bornAssessmentResult(Element.PRCP.name()),
                ele.bornAssessmentResult(Element.TEMP.name()),
                ele.bornAssessmentResult(Element.PRSR.name()),
                ele.bornAssessmentResult(Element.WIND.name()),
                ele.bornAssessmentResult(Element.HMDT.name())
        );
    }

}
