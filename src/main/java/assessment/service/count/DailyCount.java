/*
 * Builds and runs daily assessment statistics queries against a per-station-type table of daily
 * station records, and maps the aggregated rows onto ProvinceItem or StationItem. The constructor
 * fixes the type, check flag, date range and area, and picks the table name. Each query method
 * renders that state into a Nutz Sql and tells it to map rows onto an entity. It then executes the
 * Sql through the dao under TableName.run and reads back the mapped list. The methods differ only
 * in grouping columns, the area filter and how dataTime is derived.
 */
package assessment.service.count;

import assessment.Assessment;
import assessment.bean.ProvinceItem;
import assessment.bean.StationItem;
import assessment.utils.StationType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.TableName;
import org.nutz.dao.sql.Sql;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * Each instance holds one query configuration; the methods only read its fields, so they can be
 * called in any order and repeatedly.
 */
public class DailyCount {
	private final static Log log = Logs.get();
	StationType type;
	boolean isCheck;
	Date dataTimeStart;
	Date dataTimeEnd ;
	String area;
	/**
	 * Dates are rendered to day precision only, so a Date at 15:30 contributes just its day to the
	 * to_date bounds and the hour and minute are dropped.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Looked up from the Ioc container once per instance, when the field initialiser runs before
	 * the constructor body.
	 */
	final Dao dao = Assessment.getIoc().get(Dao.class, "dao_test");
	String tablename;

	public DailyCount(StationType type, boolean isCheck ,Date dataTimeStart ,Date dataTimeEnd ,String area) {
		this.type = type;
		this.isCheck = isCheck;
		this.dataTimeStart = dataTimeStart;
		this.dataTimeEnd = dataTimeEnd;
		this.area = area;
		// Only Nat and Reg pick a table; any other StationType leaves tablename null, and that
		// null then feeds the $table substitution and TableName.run.
		if (type.equals(StationType.Nat))
			tablename = "ASSESS_NAT_STA_DAY";
		else if (type.equals(StationType.Reg))
			tablename = "ASSESS_REG_STA_DAY";
	}
	/**
	 * 只判断省级。
	 * 以年月日为时间颗粒度
	 * 省级分组统计
	 * @return
	 */
	public List<ProvinceItem> dailyCountGroupByDayFilterByProvince(){

			// One row per day and province: trunc cuts C_DATATIME to midnight so all rows of one
			// day share a group, and the V_NCODE filter keeps only the given area. Both bounds are
			// midnight of their day, so on the end day only rows stamped exactly at 00:00 fall
			// inside.
			Sql sql = Sqls.create(
					"SELECT\t    V_NCODE as province, "
					+ "    trunc(C_DATATIME) as dataTime,"
					+ "	    COUNT(1) AS dataSize ,"
					+ "	    COUNT(DISTINCT iiiii) AS size_ ,"
					+ "	    SUM(v_receive) AS receive ," + "	    SUM(v_right) AS right_ ,"
					+ "	    SUM(v_err) AS err ," + "	    SUM(v_suspi) AS suspi ," + "	    SUM(v_lack) AS lack "
					+ "	FROM" + "	    $table WHERE      C_DATATIME >= to_date('$startTime','yyyy-mm-dd') "
					+ "		and C_DATATIME <= to_date('$endTime','yyyy-mm-dd')" + "		and V_NCODE = @area" + "		and c_ischeck = $isCheck"
					+ "	GROUP BY" + "	    trunc(C_DATATIME), V_NCODE order by dataTime");
			// Names with $ are pasted into the SQL text, while @area is sent as a bound parameter;
			// isCheck becomes the literal 1 or 0.
			sql.vars().set("table", tablename);
			sql.params().set("area", area);
			sql.vars().set("isCheck", isCheck ? "1" : "0");
			sql.vars().set("startTime", df.format(dataTimeStart));
			sql.vars().set("endTime", df.format(dataTimeEnd));
			/**
			 * 预先设定sql返回的对象类型
			 */
			sql.setCallback(Sqls.callback.entities());
			// The entity is set and the statement executed inside TableName.run, so Nutz resolves
			// the entity with tablename as the dynamic table name. The entities callback set above
			// maps each result row onto ProvinceItem, and getList reads those rows once execute
			// has returned.
			TableName.run(tablename , new Runnable() {
				public void run() {
					sql.setEntity(dao.getEntity(ProvinceItem.class));
					dao.execute(sql);
				}
			});
			return sql.getList(ProvinceItem.class);
	}
	/**
	 * 只判断省级。
	 * 以年月日为时间颗粒度
	 * 站点分组统计
	 * @return
	 */
	public List<StationItem> dailyCountGroupByStationDayFilterByProvince(){

			// Same range, area and check filters as the province query, but grouped by station and
			// day, so each row is one station on one day; size_ is therefore 1 in every row.
			Sql sql = Sqls.create(
					"SELECT\t    iiiii as station, "
					+ "    trunc(C_DATATIME) as dataTime,"
					+ "	    COUNT(1) AS dataSize ,"
					+ "	    COUNT(DISTINCT iiiii) AS size_ ,"
					+ "	    SUM(v_receive) AS receive ," + "	    SUM(v_right) AS right_ ,"
					+ "	    SUM(v_err) AS err ," + "	    SUM(v_suspi) AS suspi ," + "	    SUM(v_lack) AS lack "
					+ "	FROM" + "	    $table WHERE      C_DATATIME >= to_date('$startTime','yyyy-mm-dd') "
					+ "		and C_DATATIME <= to_date('$endTime','yyyy-mm-dd')" + "		and V_NCODE = @area" + "		and c_ischeck = $isCheck"
					+ "	GROUP BY" + "	    trunc(C_DATATIME), iiiii order by dataTime,iiiii");
			sql.vars().set("table", tablename);
			sql.params().set("area", area);
			sql.vars().set("isCheck", isCheck ? "1" : "0");
			sql.vars().set("startTime", df.format(dataTimeStart));
			sql.vars().set("endTime", df.format(dataTimeEnd));
			/**
			 * 预先设定sql返回的对象类型
			 */
			sql.setCallback(Sqls.callback.entities());
			
			TableName.run(tablename , new Runnable() {
				public void run() {
					sql.setEntity(dao.getEntity(StationItem.class));
					dao.execute(sql);
				}
			});
			return sql.getList(StationItem.class);
	}
	/**
	 * 只判断省级。
	 * 以统计的开始结束时间为时间颗粒度
	 * 省级分组统计
	 * @return
	 */
	public List<ProvinceItem> dailyCountGroupByProvince(){

			// Collapses the whole range into one row per province, with dataTime as the earliest
			// C_DATATIME found for that province. The text has no area condition, so every V_NCODE
			// in range is returned, ordered by province code.
			Sql sql = Sqls.create(
					"SELECT\t    V_NCODE as province, "
					+ "    MIN(C_DATATIME) as dataTime,"
					+ "	    COUNT(1) AS dataSize ,"
					+ "	    COUNT(DISTINCT iiiii) AS size_ ,"
					+ "	    SUM(v_receive) AS receive ," + "	    SUM(v_right) AS right_ ,"
					+ "	    SUM(v_err) AS err ," + "	    SUM(v_suspi) AS suspi ," + "	    SUM(v_lack) AS lack "
					+ "	FROM" + "	    $table WHERE      C_DATATIME >= to_date('$startTime','yyyy-mm-dd') "
					+ "		and C_DATATIME <= to_date('$endTime','yyyy-mm-dd')"
					+ "		and c_ischeck = $isCheck"
					+ "	GROUP BY" + "	    V_NCODE order by province");
			sql.vars().set("table", tablename);
			sql.vars().set("area", area);
			sql.vars().set("isCheck", isCheck ? "1" : "0");
			sql.vars().set("startTime", df.format(dataTimeStart));
			sql.vars().set("endTime", df.format(dataTimeEnd));
			/**
			 * 预先设定sql返回的对象类型
			 */
			sql.setCallback(Sqls.callback.entities());
			TableName.run(tablename , new Runnable() {
				public void run() {
					sql.setEntity(dao.getEntity(ProvinceItem.class));
					dao.execute(sql);
				}
			});
			return sql.getList(ProvinceItem.class);
	}
	/**
	 * 只判断省级。
	 * 以日期作为颗粒度 ,省级
	 * @return
	 */
	public List<ProvinceItem> dailyCountGroupByDayProvince(){

			// Groups on the raw C_DATATIME rather than its trunc, so a province gets one row per
			// distinct stored timestamp, ordered by province and then time.
			Sql sql = Sqls.create(
					"SELECT\t    V_NCODE as province, "
					+ "    C_DATATIME as dataTime,"
					+ "	    COUNT(1) AS dataSize ,"
					+ "	    COUNT(DISTINCT iiiii) AS size_ ,"
					+ "	    SUM(v_receive) AS receive ," + "	    SUM(v_right) AS right_ ,"
					+ "	    SUM(v_err) AS err ," + "	    SUM(v_suspi) AS suspi ," + "	    SUM(v_lack) AS lack "
					+ "	FROM" + "	    $table WHERE      C_DATATIME >= to_date('$startTime','yyyy-mm-dd') "
					+ "		and C_DATATIME <= to_date('$endTime','yyyy-mm-dd')"
					+ "		and c_ischeck = $isCheck"
					+ "	GROUP BY" + "	    V_NCODE, C_DATATIME order by province, dataTime");
			sql.vars().set("table", tablename);
			sql.vars().set("isCheck", isCheck ? "1" : "0");
			sql.vars().set("startTime", df.format(dataTimeStart));
			sql.vars().set("endTime", df.format(dataTimeEnd));
			/**
			 * 预先设定sql返回的对象类型
			 */
			sql.setCallback(Sqls.callback.entities());
			TableName.run(tablename , new Runnable() {
				public void run() {
					sql.setEntity(dao.getEntity(ProvinceItem.class));
					dao.execute(sql);
				}
			});
			return sql.getList(ProvinceItem.class);
	}
	/**
	 * 只判断省级。
	 * 以统计的开始结束时间为时间颗粒度
	 * 站点分组统计
	 * @return
	 */
	public List<StationItem> dailyCountGroupByStationFilterByProvince(){

			// One row per station of the given area over the whole range, with dataTime set to the
			// station's earliest record; size_ is 1 in each row since the grouping is by station.
			Sql sql = Sqls.create(
					"SELECT\t    iiiii as station, "
					+ "    MIN(C_DATATIME) as dataTime,"
					+ "	    COUNT(1) AS dataSize ,"
					+ "	    COUNT(DISTINCT iiiii) AS size_ ,"
					+ "	    SUM(v_receive) AS receive ," + "	    SUM(v_right) AS right_ ,"
					+ "	    SUM(v_err) AS err ," + "	    SUM(v_suspi) AS suspi ," + "	    SUM(v_lack) AS lack "
					+ "	FROM" + "	    $table WHERE      C_DATATIME >= to_date('$startTime','yyyy-mm-dd') "
					+ "		and C_DATATIME <= to_date('$endTime','yyyy-mm-dd')" + "		and V_NCODE = @area" + "		and c_ischeck = $isCheck"
					+ "	GROUP BY" + "	    iiiii order by iiiii");
			sql.vars().set("table", tablename);
			sql.params().set("area", area);
			sql.vars().set("isCheck", isCheck ? "1" : "0");
			sql.vars().set("startTime", df.format(dataTimeStart));
			sql.vars().set("endTime", df.format(dataTimeEnd));
			/**
			 * 预先设定sql返回的对象类型
			 */
			sql.setCallback(Sqls.callback.entities());
			
			TableName.run(tablename , new Runnable() {
				public void run() {
					sql.setEntity(dao.getEntity(StationItem.class));
					dao.execute(sql);
				}
			});
			return sql.getList(StationItem.class);
	}
	/**
	 * 以统计的开始结束时间为时间颗粒度，按站点、质控标识和省级分组统计，按站点排序
	 * @return
	 */
	public List<StationItem> blaclkList(){

			// Neither area nor check flag is applied here, so every station in the date range is
			// returned. Grouping also on c_ischeck and v_ncode means a station with rows under
			// both check values, or under two province codes, yields one row per combination.
			Sql sql = Sqls.create(
					"SELECT\t    iiiii as station, "
					+ "    c_ischeck,"
					+ "v_ncode as province, "
					+ "    MIN(C_DATATIME) as dataTime,"
					+ "	    COUNT(1) AS dataSize ,"
					+ "	    COUNT(DISTINCT iiiii) AS size_ ,"
					+ "	    SUM(v_receive) AS receive ," + "	    SUM(v_right) AS right_ ,"
					+ "	    SUM(v_err) AS err ," + "	    SUM(v_suspi) AS suspi ," + "	    SUM(v_lack) AS lack "
					+ "	FROM" + "	    $table WHERE      C_DATATIME >= to_date('$startTime','yyyy-mm-dd') "
					+ "		and C_DATATIME <= to_date('$endTime','yyyy-mm-dd')"
					+ "	GROUP BY" + "	    iiiii,c_ischeck,v_ncode order by iiiii");
			// Only table and dates are set, as this text has no @area or $isCheck placeholders.
			sql.vars().set("table", tablename);
			sql.vars().set("startTime", df.format(dataTimeStart));
			sql.vars().set("endTime", df.format(dataTimeEnd));
			/**
			 * 预先设定sql返回的对象类型
			 */
			sql.setCallback(Sqls.callback.entities());
			
			TableName.run(tablename , new Runnable() {
				public void run() {
					sql.setEntity(dao.getEntity(StationItem.class));
					dao.execute(sql);
				}
			});
			return sql.getList(StationItem.class);
	}
}
