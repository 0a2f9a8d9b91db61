/*
 * Holds no state and builds a new helper on each call: HourlyCount, AbnormalCount, DailyCount or
 * DetailCount. Each helper is given the call's filters and its answer is returned unchanged. The
 * argument order often differs from the interface, so changes to a helper's constructor or method
 * signature must be matched here.
 */
package assessment.service.count;

import assessment.bean.HourlyCountItem;
import assessment.bean.ProvinceItem;
import assessment.bean.StationAbnomal;
import assessment.bean.StationDetail;
import assessment.bean.StationItem;
import assessment.utils.StationType;

import java.util.Date;
import java.util.List;

public class CountServiceImpl implements CountService{
	
	@Override
	public HourlyCountItem hourlyCount(StationType type,boolean isCheckd,Date dataTime,Date time) {
		// HourlyCount takes time before dataTime and puts the check flag last, so the order
		// differs from this method's.
		HourlyCount c = new HourlyCount(type,time,dataTime,isCheckd);
		return c.count();
	}

	@Override
	public List<StationAbnomal> stationHourlyChangeDetail(StationType type, boolean isCheckd,String v01000,
			Date dataTime, Date time) {
		// A new AbnormalCount per call looks up its Dao again from the Ioc container.
		AbnormalCount ac = new AbnormalCount();
		// time and dataTime are swapped to match AbnormalCount's parameter order.
		return ac.details(type,isCheckd, v01000, time, dataTime);
	}

	@Override
	public List<StationAbnomal> provinceHourlyChangeDetail(StationType type, boolean isCheckd,String province,
			Date dataTime, Date time) {
		AbnormalCount ac = new AbnormalCount();
		return ac.details_province(type, isCheckd, province, time, dataTime);
	}
	
	/*区分台站类型*/
	@Override
	public List<ProvinceItem> dailyCountGroupByProvince(StationType type, boolean isCheckd,Date dataTimeStart,
			Date dataTimeEnd) {
		// A null province means these two daily counts get no province filter.
		DailyCount dc = new DailyCount(type, isCheckd,dataTimeStart,dataTimeEnd,null);
		return dc.dailyCountGroupByProvince();
	}
	@Override
	public List<ProvinceItem> dailyCountGroupByDayProvince(StationType type,  boolean isCheckd,Date dataTimeStart,
			Date dataTimeEnd) {
		DailyCount dc = new DailyCount(type, isCheckd,dataTimeStart,dataTimeEnd,null);
		return dc.dailyCountGroupByDayProvince();
	}
	@Override
	public List<StationItem> dailyCountGroupByStationFilterByProvince(StationType type, boolean isCheckd,Date dataTimeStart,
			Date dataTimeEnd, String province) {
		DailyCount dc = new DailyCount(type,isCheckd,dataTimeStart,dataTimeEnd,province);
		return dc.dailyCountGroupByStationFilterByProvince();
	}
	
	@Override
	public List<StationItem> dailyCountGroupByStationDayFilterByProvince(StationType type,boolean isCheckd, 
			Date dataTimeStart,Date dataTimeEnd, String province){
		DailyCount dc = new DailyCount(type,isCheckd,dataTimeStart,dataTimeEnd,province);
		return dc.dailyCountGroupByStationDayFilterByProvince();
	}
	@Override
	public List<ProvinceItem> dailyCountGroupByDayFilterByProvince(StationType type,boolean isCheckd,
			Date dataTimeStart, Date dataTimeEnd, String province) {
		DailyCount dc = new DailyCount(type,isCheckd,dataTimeStart,dataTimeEnd,province);
		return dc.dailyCountGroupByDayFilterByProvince();
	}
	@Override
	public List<StationItem> blaclkList(StationType type,Date dataTimeStart, Date dataTimeEnd) { 
		// The check flag is fixed to true and the province to "0000", whatever the caller wants.
		DailyCount dc = new DailyCount(type,true,dataTimeStart,dataTimeEnd,"0000");
		return dc.blaclkList();
	}
	
	@Override
	public List<StationDetail> stationESLDetail(StationType type,boolean isCheckd, Date dataTimeStart, Date dataTimeEnd,
			String v01000) {
		// The station code and the province code both go into the same last constructor slot of
		// DetailCount.
		DetailCount dc = new DetailCount(type,isCheckd,dataTimeStart,dataTimeEnd,v01000);
		return dc.count();
	}

	@Override
	public List<StationDetail> provinceESLDetail(StationType type,boolean isCheckd, Date dataTimeStart, Date dataTimeEnd,
			String province) {
		DetailCount dc = new DetailCount(type,isCheckd,dataTimeStart,dataTimeEnd,province);
		return dc.count();
	}

}
