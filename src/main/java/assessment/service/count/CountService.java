/*
 * Declares the counting queries a caller can run for a station type and check flag. These include
 * hourly totals and their per-station or per-province detail, daily totals grouped by province,
 * station or day with optional province filters, a per-station list taken over a date range, and
 * ESL detail by station or province. Hourly methods take a single dataTime plus a cut-off time,
 * while daily ones take a dataTimeStart to dataTimeEnd range.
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

public interface CountService {
	HourlyCountItem hourlyCount(StationType type,boolean isCheckd,Date dataTime,Date time);
	List<StationAbnomal> stationHourlyChangeDetail(StationType type,boolean isCheckd,String v01000,Date dataTime,Date time);
	List<StationAbnomal> provinceHourlyChangeDetail(StationType type,boolean isCheckd,String province,Date dataTime,Date time);
	
	List<ProvinceItem> dailyCountGroupByProvince(StationType type,boolean isCheckd,Date dataTimeStart, Date dataTimeEnd);// "day欠数据"
	List<StationItem> dailyCountGroupByStationFilterByProvince(StationType type,boolean isCheckd,Date dataTimeStart, Date dataTimeEnd,String province);
	List<ProvinceItem> dailyCountGroupByDayFilterByProvince(StationType type,boolean isCheckd,Date dataTimeStart, Date dataTimeEnd,String province); // "台站日欠数据"

	List<ProvinceItem> dailyCountGroupByDayProvince(StationType type, boolean isCheckd, Date dataTimeStart,Date dataTimeEnd );
	List<StationItem> dailyCountGroupByStationDayFilterByProvince(StationType type, boolean isCheckd, Date dataTimeStart,Date dataTimeEnd, String province);
	
	/**
	 * Unlike the other range methods, this one takes no check flag.
	 */
	List<StationItem> blaclkList(StationType type,Date dataTimeStart, Date dataTimeEnd); //以站点为单位,返回应收未收到的
	
	List<StationDetail> stationESLDetail(StationType type,boolean isCheckd,Date dataTimeStart, Date dataTimeEnd,String v01000);
	List<StationDetail> provinceESLDetail(StationType type,boolean isCheckd,Date dataTimeStart, Date dataTimeEnd,String province);
}
