/*
 * Produces hourly assessment statistics for one data hour. It reads the newest version of each
 * record stored before a cut-off time, and fills in all-lacking records for valid stations that
 * have none. It then loads everything into an in-memory table private to the instance and
 * aggregates it by province and by element. count drives the flow, calling getVersionedStationInfo
 * and getDataSnapshot first.
 */
package assessment.service.count;

import assessment.Assessment;
import assessment.bean.ElementItem;
import assessment.bean.HourlyCountItem;
import assessment.bean.ProvinceItem;
import assessment.bean.StationAssessmentResult;
import assessment.service.transformation.EleStatic;
import assessment.service.transformation.NatEleStatic;
import assessment.service.transformation.RegEleStatic;
import assessment.utils.HsqldbServer;
import assessment.utils.StationType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.TableName;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.sql.SqlCallback;
import org.nutz.log.Log;
import org.nutz.log.Logs;

public class HourlyCount {
	private final static Log log = Logs.get();
	Date time;
	Date dataTime;
	boolean isCheck;
	String temp_tablename;
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
	DateFormat _df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	String tableName;
	String v01000;
	int elementCount;
	String fields;
	String stationInfoTable;
	EleStatic es;
	StationType type;

	public HourlyCount(StationType type, Date time, Date dataTime, boolean isCheck) {
		this.type = type;
		this.time = time;
		this.dataTime = dataTime;
		this.isCheck = isCheck;
		// Builds a name such as HourlyCount_ followed by the hex hash code, so each instance gets
		// its own in-memory table.
		temp_tablename = new StringBuilder(this.getClass().getSimpleName()).append('_')
				.append(Integer.toHexString(this.hashCode())).toString();
		// The table, station key field, element count, field list and station info table all
		// follow from the station type through StationTypeDetail.
		tableName = StationType.StationTypeDetail.assessHourlyTablename(type);
		v01000 = StationType.StationTypeDetail.v01000Field(type);
		elementCount = StationType.StationTypeDetail.elementCount(type);
		fields = StationType.StationTypeDetail.fields(type);
		stationInfoTable = StationType.StationTypeDetail.stationInfoTable(type);
	}
	/**
	 * For the data hour, ranks each C_ID's rows by C_IYMDHMS descending and keeps rank 1, so only
	 * the latest version written strictly before time survives. The callback then groups these
	 * rows by V01000, giving each station a list of its element records.
	 */
	public Map getDataSnapshot(){
		final Dao destinationDao = Assessment.getIoc().get(Dao.class, "dao_test");
		//oracle
		//获取当前时刻前最新版本的数据
		String sqlStr = "WITH last_version_data AS ("
				+ "SELECT C_ID,C_IYMDHMS,V01000,V_NCODE,C_ISCHECK,C_DATATIME,C_ELECODE,V_RECEIVE,V_RIGHT,V_ERR,V_SUSPI,V_LACK,DETAILS, "
				+ "(row_number() over (partition BY C_ID order by C_IYMDHMS DESC)) rn FROM $tableName where C_DATATIME = TO_date('$datatime', 'YYYY-MM-DD HH24') and C_IYMDHMS < TO_date('$time', 'YYYY-MM-DD HH24:Mi') and C_ISCHECK = '$check') "
				+ "SELECT * FROM last_version_data WHERE rn = 1 ";
		Sql sql = Sqls.create(sqlStr);
		sql.vars().set("datatime", df.format(dataTime));
		sql.vars().set("time", _df.format(time));
		sql.vars().set("check", isCheck ? 1:0);
		sql.vars().set("tableName",tableName);
		sql.setCallback(new SqlCallback() {
			
			@Override
			public Object invoke(Connection conn, ResultSet rs, Sql sql) throws SQLException {
				Map<String, List<StationAssessmentResult>> map = new HashMap();
				// The dynamic table name is set while rows are mapped, so the entity reads from
				// tableName, and it is cleared before the map is returned.
				TableName.set(tableName);
				while(rs.next()){
					StationAssessmentResult r = destinationDao.getEntity(StationAssessmentResult.class).getObject(rs, null);
					if(map.containsKey(r.getV01000())){
						map.get(r.getV01000()).add(r);
						continue;
					}
					List<StationAssessmentResult> list = new ArrayList<StationAssessmentResult>();
					list.add(r);
					map.put(r.getV01000(), list);
				}
				TableName.clear();
				return map;
			}
		});
		destinationDao.execute(sql);
		return sql.getObject(Map.class);
	}
	/**
	 * Returns the station description rows valid on the day of time, meaning STARTTIME at or
	 * before it and ENDTIME at or after it. For each IIIII it keeps the row with the latest
	 * STARTTIME, keyed by the column named in v01000; rows sharing a key replace earlier ones.
	 */
	public Map getVersionedStationInfo(){
		final Dao dao = Assessment.getIoc().get(Dao.class, "dao_test");
		//oracle
		String sqlStr = "WITH last_version_data AS ("
				+ " select $fields,(row_number() over (partition BY IIIII order by STARTTIME DESC)) rn from $table a where a.c_ischeck = '$check' and a.STARTTIME <= '$time' and a.ENDTIME >= '$time') "
				+ " SELECT * FROM last_version_data WHERE rn = 1 ";
		Sql sql = Sqls.create(sqlStr);
		// This local yyyyMMdd format shadows the hourly df, since STARTTIME and ENDTIME are
		// compared as quoted eight-digit strings.
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		sql.vars().set("time", df.format(time));
		sql.vars().set("fields", fields);
		sql.vars().set("table",stationInfoTable);
		sql.vars().set("check", isCheck ? 1:0);
		sql.setCallback(new SqlCallback() {
			
			@Override
			public Object invoke(Connection conn, ResultSet rs, Sql sql) throws SQLException {
				Map<String, Record> map = new HashMap();
				while(rs.next()){
					Record r = Record.create(rs);
					map.put(r.getString(v01000), r);
				}
				return map;
			}
		});
		dao.execute(sql);
		return sql.getObject(Map.class);
	}
	/**
	 * 为快照中缺失的台站补全缺报数据，写入内存库后按省级和要素分组统计，
	 * 并查询各省缺报、错报、可疑的明细及变化情况
	 * @return
	 */
	public HourlyCountItem count() {
		//获取所涉及时刻的台站描述信息——版本
		Map<String,Record> stations = getVersionedStationInfo();
		//获取所有台站某一时刻的有效数据集合——快照
		Map<String , List<StationAssessmentResult>> snapshot = getDataSnapshot();
		
		Calendar c = Calendar.getInstance();
		c.setTime(dataTime);
		// Calendar months start at 0, so January becomes 1.
		int mon = c.get(Calendar.MONTH) + 1;
		//返回所有的，应该存在的数据
		//补全数据
		for(Map.Entry<String, Record> stationEntry : stations.entrySet()){
			//创建台站描述信息
			if(StationType.Nat.equals(type))
				es = new NatEleStatic(mon,stationEntry.getValue());
			else 
				es = new RegEleStatic(mon,stationEntry.getValue());
			//获取快照中，应该有但是没有的数据
			if(!snapshot.containsKey(stationEntry.getKey())){
				// Only stations missing entirely from the snapshot are filled, with es's full lack
				// list. Stations with some rows keep just those rows, and snapshot stations absent
				// from stations stay in.
				snapshot.put(stationEntry.getKey(), es.getAllLackList());
			}
		}
		// The returned instance is not used; the call runs before the in-memory Dao is fetched.
		HsqldbServer.getInstance();
		Dao memDao = Assessment.getIoc().get(Dao.class,"dao_mem");
		// From here, entity operations on this thread target temp_tablename. create with true
		// drops any existing table of that name first, and fastInsert then writes every row into
		// it.
		TableName.set(temp_tablename);
		memDao.create(StationAssessmentResult.class, true);
		List<StationAssessmentResult> complete = new ArrayList();
		for (List<StationAssessmentResult> l : snapshot.values()) {
			complete.addAll(l);
		}
		memDao.fastInsert(complete);
		// Per province, dataSize is the row count, size_ the number of distinct stations, and the
		// sums total the receive, right, err, suspi and lack columns.
		Sql provinceSql = Sqls.create(
				"SELECT\t    v_ncode as province,"
				+ "	    COUNT(1) AS dataSize ,"
				+ "	    COUNT(DISTINCT v01000) AS size_ ,"
				+ "	    SUM(v_receive) AS receive ," + "	    SUM(v_right) AS right_ ,"
				+ "	    SUM(v_err) AS err ," + "	    SUM(v_suspi) AS suspi ," + "	    SUM(v_lack) AS lack "
				+ "	FROM" + "	    $table" + "	GROUP BY" + "	    v_ncode");
		provinceSql.vars().set("table", temp_tablename);
		provinceSql.setCallback(Sqls.callback.entities());
		provinceSql.setEntity(memDao.getEntity(ProvinceItem.class));
		memDao.execute(provinceSql);
		List<ProvinceItem> provinceList = provinceSql.getList(ProvinceItem.class);
		//获取变化情况
		AbnormalCount ac = new AbnormalCount();
		//在各省下查询出缺报、错报、可疑的具体的数据
		for(ProvinceItem provinceItem : provinceList){
			// Each detail query returns at most 1000 records, the first page of size 1000.
			// AbnormalCount then adds the province's change figures.
			provinceItem.setLack_detail(memDao.query(StationAssessmentResult.class, Cnd.where("ncode", "=", provinceItem.getProvince()).and("lack", ">", 0),memDao.createPager(1, 1000)));
			provinceItem.setErr_detail(memDao.query(StationAssessmentResult.class, Cnd.where("ncode", "=", provinceItem.getProvince()).and("err", ">", 0),memDao.createPager(1, 1000)));
			provinceItem.setSuspi_detail(memDao.query(StationAssessmentResult.class, Cnd.where("ncode", "=", provinceItem.getProvince()).and("suspi", ">", 0),memDao.createPager(1, 1000)));
			//设置变化情况
			provinceItem.setChange(ac.count(type, isCheck, provinceItem.getProvince(), time, dataTime));
		}
		// The same totals, grouped by element code, giving one row per element.
		Sql elementSql = Sqls.create(
				"SELECT\t    c_elecode as element,"
				+ "	    COUNT(1) AS dataSize ,"
				+ "	    COUNT(DISTINCT iiiii) AS size_ ,"
				+ "	    SUM(v_receive) AS receive ," + "	    SUM(v_right) AS right_ ,"
				+ "	    SUM(v_err) AS err ," + "	    SUM(v_suspi) AS suspi ," + "	    SUM(v_lack) AS lack "
				+ "	FROM" + "	    $table" + "	GROUP BY" + "	    c_elecode");
		elementSql.vars().set("table", temp_tablename);
		elementSql.vars().set("elementCount", elementCount);
		elementSql.setCallback(Sqls.callback.entities());
		elementSql.setEntity(memDao.getEntity(ElementItem.class));
		memDao.execute(elementSql);
		List<ElementItem> elementList = elementSql.getList(ElementItem.class);
		// Drops the per-instance table, so that the in-memory database does not gather one a call.
		memDao.drop(temp_tablename);
		// Clearing after the drop stops later Dao calls on this thread from resolving entities to
		// the dropped table.
		TableName.clear();
		HourlyCountItem result = new HourlyCountItem();
		result.setProvince(provinceList);
		result.setElement(elementList);
		return result;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public Date getDataTime() {
		return dataTime;
	}
	/**
	 * count reads time and dataTime afresh on each call, so changing them between calls moves the
	 * snapshot hour and cut-off while temp_tablename stays the same.
	 */
	public void setDataTime(Date dataTime) {
		this.dataTime = dataTime;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
