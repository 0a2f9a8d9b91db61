/*
 * Processes one shard of stations for one day as a task on DailyEtl's pool. run fetches the
 * shard's station versions, reads that day's on-the-hour raw rows from two source tables, turns
 * them into hourly assessment rows with the transformer, and adds lack rows for stations and hours
 * without data. The hourly rows pass through a per-instance table in dao_mem, where they are
 * summed per station, element and day. The daily rows and the detail rows are then batch-inserted
 * through dao_test into the type's assessment tables.
 */
package assessment.service;

import assessment.Assessment;
import assessment.bean.Detail;
import assessment.bean.StationAssessmentResult;
import assessment.bean.StationDetail;
import assessment.db.StationInfo;
import assessment.service.transformation.EleStatic;
import assessment.service.transformation.NatEleStatic;
import assessment.service.transformation.RegEleStatic;
import assessment.service.transformation.Transformer;
import assessment.utils.HsqldbServer;
import assessment.utils.StationType;
import assessment.utils.StringToIntegerAdapter;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.TableName;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.json.Json;
import org.nutz.log.Log;
import org.nutz.log.Logs;

public class ShardingDailyEtl extends Thread {
	private final static Log log = Logs.get();
	/**
	 * Set at construction, so the time logged at completion includes any wait in the pool queue
	 * before run starts.
	 */
	private final long startTime = System.currentTimeMillis();
	
	List<Record> stations;
	String v01000;
	Date dataTime;
	Dao sourceDao;
	Transformer transformer;
	int mon;
	String temp_tablename;
	int elementCount;
	int peerSize;
	String lastStation;
	String tableName;
	String historyTable;
	StationType type;
	String loadTableName;
	String loadDetailTableName;
	
	Runtime runtime = Runtime.getRuntime();

	public ShardingDailyEtl(String lastStation,
			Date dataTime, Dao sourceDao, Transformer transformer, 
			int shardingSize, StationType type) {
		this.lastStation = lastStation;
		this.v01000 = StationType.StationTypeDetail.v01000Field(type);
		this.dataTime = dataTime;
		this.sourceDao = sourceDao;
		this.transformer = transformer;
		this.elementCount = StationType.StationTypeDetail.elementCount(type);
		this.peerSize = shardingSize;
		this.tableName = StationType.StationTypeDetail.tableName(type);
		this.historyTable = StationType.StationTypeDetail.historyTableName(type);
		this.type = type;
		this.loadTableName = StationType.StationTypeDetail.assessTableName(type);
		this.loadDetailTableName = StationType.StationTypeDetail.assessDetailTablename(type);

		Calendar cal = Calendar.getInstance();
		cal.setTime(dataTime);
		// Calendar.MONTH counts from 0, so +1 gives 1 for January through 12 for December; the
		// lack generators receive this month.
		this.mon = cal.get(Calendar.MONTH) + 1;
		// The temp table name is the simple class name, an underscore and this instance's hash
		// code in hex, so shards running at the same time normally use different tables in
		// dao_mem.
		this.temp_tablename = getClass().getSimpleName() + '_' + Integer.toHexString(hashCode());
	}

	@Override
	public void run() {

		log.debug("start process . Used Memory:" + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + "M");
		
		this.stations = getVersionedStationInfo(this.dataTime, lastStation);
		
		log.debug("stations fetched . Used Memory:" + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + "M");

		// Keyed by station number so that raw rows, which carry the number, can be matched back to
		// their station record.
		Map<String, Record> stationsMap = new HashMap<String, Record>();
		for (Record s : stations) {
			stationsMap.put(s.getString(v01000), s);
		}

		// A page with no stations, such as a last shard that finds none, leaves nothing to do.
		if (stations.isEmpty())
			return;

		// Builds a quoted IN list. For A and B the loop yields 'A','B',' and the substring drops
		// the last two characters, giving 'A','B'.
		String stationsStr = "'";
		for (Record s : stations) {
			stationsStr += s.getString(v01000) + "','";
		}
		stationsStr = stationsStr.substring(0, stationsStr.length() - 2);

		// get rawdata
		String historySqlStr = "SELECT * from $table where V01000 in ($stations) and C_DATATIME >=  TO_DATE('$time', 'yyyymmdd') and C_DATATIME <  TO_DATE('$time', 'yyyymmdd') + 1 and  to_char(C_DATATIME, 'MI') = '00'";
		// The same filter runs on tableName and historyTable, and UNION ALL concatenates both
		// results. The filter keeps rows from midnight of the day up to, but not including, the
		// next midnight whose minute is 00.
		String currentSqlStr = historySqlStr.replace("$table", "$historyTable");

		String peeredSqlStr = historySqlStr + " union all " + currentSqlStr;

		Sql peeredSql = Sqls.create(peeredSqlStr);

		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		peeredSql.vars().set("time", df.format(dataTime));
		peeredSql.vars().set("stations", stationsStr);
		peeredSql.vars().set("table", this.tableName);
		peeredSql.vars().set("historyTable", this.historyTable);

		peeredSql.setCallback(Sqls.callback.records());

		sourceDao.execute(peeredSql);
		
		List<Record> peeredList = peeredSql.getList(Record.class);

		log.debug("data fetched . Used Memory:" + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + "M");

		// transform
		List<Record> containedStations = new ArrayList<Record>();

		List<StationAssessmentResult> results = new ArrayList<StationAssessmentResult>();
		for (Record record : peeredList) {

			// Records each station that has at least one raw row, once; the stations left after
			// removeAll below are those with no data at all that day.
			if (!containedStations.contains(stationsMap.get(record.getString("v01000")))) {
				containedStations.add(stationsMap.get(record.getString("v01000")));
			}

			// A raw row may yield several result rows; null or empty results add nothing.
			List<StationAssessmentResult> result = transformer.transform(StationAssessmentResult.class, record);

			if (result != null && result.size() > 0) {
				results.addAll(result);
			}
		}

		// generate all lacks
		stations.removeAll(containedStations);
		for (Record station : stations) {
			// Each station without any raw row gets lack rows for the whole day from the Nat or
			// Reg generator, chosen by the shard's type.
			EleStatic elestatic = type.equals(StationType.Nat) ? new NatEleStatic(this.mon, station) : new RegEleStatic(this.mon, station); 

			results.addAll(elestatic.getAllLackList(dataTime)); 
		}

		log.debug("transformed . Used Memory:" + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + "M");

		// Called for its side effect before the dao_mem DAO is fetched; the returned instance is
		// not used.
		HsqldbServer.getInstance();
		Dao memDao = Assessment.getIoc().get(Dao.class, "dao_mem");

		// check if exist
		TableName.set(this.temp_tablename);
		if (memDao.exists(this.temp_tablename))
			memDao.drop(this.temp_tablename);
		memDao.create(StationAssessmentResult.class, false);
		memDao.fastInsert(results);
		// check missing hours
		Sql dayCount = Sqls
				.create(" SELECT\t    v01000 ,\t    count(1) AS hourCount\tFROM\t    $table GROUP BY v01000  HAVING count(1) < 24 * "
						+ elementCount);
		dayCount.vars().set("table", temp_tablename);
		dayCount.setCallback(Sqls.callback.records());
		memDao.execute(dayCount);
		// A complete day has 24 rows per element, so with elementCount 5 any station with fewer
		// than 120 rows is listed here as incomplete.
		List<Record> incompleteList = dayCount.getList(Record.class);

		for (Record r : incompleteList) {
			Sql existsHoursSql = Sqls.create(" SELECT\t    distinct to_char(C_DATATIME,'HH24')" + "\tFROM\t    $table" + "\tWHERE\t    v01000 = '" + r.getString("V01000") + "'");
			existsHoursSql.vars().set("table", temp_tablename);
			existsHoursSql.setCallback(Sqls.callback.strList());
			memDao.execute(existsHoursSql);
			List<Integer> existsHoursList = Lists.transform(existsHoursSql.getList(String.class), StringToIntegerAdapter.INSTANCE);
			List<Integer> hoursList = Lists.newArrayList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23);
			// Hours present for the station are read as HH24 strings and converted to integers;
			// removing them from the mutable 0..23 list leaves the missing hours. For example,
			// rows only at hours 0 to 21 and 23 leave [22]. An hour with a row for any element
			// counts as present, so an hour that lacks only some elements is not filled here.
			hoursList.removeAll(existsHoursList);
			for (Integer hour : hoursList) {

				// Station details for each missing hour come from the shared StationInfo lookup by
				// day, station number and lowercase type name, not from this shard's station
				// records.
				Map<String, Object> station = StationInfo.getInstance().getInfoByTimeStampStation(dataTime, r.getString("v01000"), type.toString().toLowerCase());

				EleStatic elestatic = type.equals(StationType.Nat) ? new NatEleStatic(this.mon, station) : new RegEleStatic(this.mon, station); 

				List<StationAssessmentResult> allLackList = elestatic.getAllLackList(dataTime, hour);

				// Filled hours go into the temp table, so the daily sums include them, and into
				// results, so detailsEtl sees them too.
				memDao.fastInsert(allLackList);
				results.addAll(allLackList);

			}
		}

		// write details
		this.detailsEtl(results);

		// aggregate hourly rows into daily rows
		Sql sql2 = Sqls
				.create("select v_ncode , "
						+ "   v01000 , "
						+ "   iiiii , "
						+ "   v01000 + TO_CHAR(_c_datatime ,'YYYYMMDD') + c_elecode  AS c_id , "
						+ "   _c_datatime AS c_datatime , "
						+ "   c_ischeck , "
						+ "   _c_iymdhms AS c_iymdhms , "
						+ "   c_elecode , "
						+ "   v_receive , "
						+ "   v_right , "
						+ "   v_err , "
						+ "   v_suspi , "
						+ "   v_lack  "
						+ "   from "
						+ "("
						+ "\t    SELECT"
						+ "\t    v_ncode ,"
						+ "\t    v01000 , "
						+ "    iiiii ,"
						+ "\t    trunc(c_datatime) AS _c_datatime ,"
						+ "\t    c_ischeck ,"
						+ "\t    max(c_iymdhms) AS _c_iymdhms ,"
						+ "\t    c_elecode ,"
						+ "\t    SUM(v_receive) AS v_receive ,"
						+ "\t    SUM(v_right) AS v_right ,"
						+ "\t    SUM(v_err) AS v_err ,"
						+ "\t    SUM(v_suspi) AS v_suspi ,"
						+ "\t    SUM(v_lack) AS v_lack "
						+ "\tFROM"
						+ "\t    $table"
						+ "\tGROUP BY"
						+ "\t    v_ncode ,"
						+ "\t    v01000 , "
						+ "    iiiii ,"
						+ "\t    _c_datatime ,"
						+ "\t    c_ischeck ,"
						+ "\t    c_elecode "
						+ "   )");
		// The inner query sums the hourly counts per network code, station, iiiii, day (trunc of
		// the time), check flag and element, keeping the latest c_iymdhms. The outer query builds
		// c_id from the station number, the day as YYYYMMDD and the element code, and renames the
		// columns so the entity mapping below reads them as StationAssessmentResult fields.
		sql2.vars().set("table", this.temp_tablename);
		sql2.setCallback(Sqls.callback.entities());
		sql2.setEntity(memDao.getEntity(StationAssessmentResult.class));

		memDao.execute(sql2);

		final List<StationAssessmentResult> list = sql2.getList(StationAssessmentResult.class);
		
		// Dropped once the daily rows have been read into memory; the hourly rows are no longer
		// needed.
		memDao.drop(this.temp_tablename);
		
		if (list.size() > 0) {
			log.debug(list.size());
			// TableName.run binds loadTableName only while the runnable runs, so the daily rows go
			// to the type's assessment table rather than to the temp table set earlier on this
			// thread.
			TableName.run(loadTableName,
					new Runnable() {
						public void run() {
							Dao destinationDao = Assessment.getIoc().get(Dao.class, "dao_test");

							try {
								// If the batch insert fails, rows are retried one at a time. Rows
								// that still fail are logged as errors and skipped, and the
								// commit runs either way.
								destinationDao.fastInsert(list);
							} catch (Exception e) {
								log.error("fast insert error. last station is " + lastStation);
								log.error("the error is  " + e.getMessage());
								for (StationAssessmentResult r : list) {
									try {
										destinationDao.insert(r);
									} catch (Exception ee) {
										log.error(Json.toJson(r));
									}
								}
							} finally {
								destinationDao.execute(Sqls.create("commit"));
							}
							log.info("rows inserted. ");
						}
					});		
		}

		log.info("complete peer[size: " + stationsMap.size() + "],used:" + (System.currentTimeMillis() - startTime) / 1000);

		stations = null;
		
		log.debug("complete . Used Memory:" + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + "M");

	}

	public List<Record> getVersionedStationInfo(Date time, String lastStation) {
		Dao dao = Assessment.getIoc().get(Dao.class, "dao_test");

		String fields = StationType.StationTypeDetail.fields(this.type);
		String table = StationType.StationTypeDetail.stationInfoTable(this.type);

		// Keeps only the latest version per IIIII that is valid on the day (row_number over
		// STARTTIME descending, row 1), then takes stations whose number sorts after lastStation.
		// The pager always asks for page 1 of peerSize rows, so each shard gets the next peerSize
		// stations after its key instead of an offset page.
		String sqlStr = "WITH last_version_data AS ( select $fields,(row_number() over (partition BY IIIII order by STARTTIME DESC)) row_n from $table a where  a.STARTTIME <= '$time' and a.ENDTIME >= '$time')  SELECT * FROM last_version_data WHERE row_n = 1 and $v01000 > '$last' order by $v01000";

		Sql sql = Sqls.create(sqlStr);

		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		sql.vars().set("time", df.format(time));
		sql.vars().set("last", lastStation);
		sql.vars().set("fields", fields);
		sql.vars().set("table", table);
		sql.vars().set("v01000", v01000);

		sql.setPager(dao.createPager(1, this.peerSize));
		sql.setCallback(Sqls.callback.records());

		dao.execute(sql);

		return sql.getList(Record.class);
	}

	/**
	 * Runs on the hourly results before aggregation, including the filled lack rows, and keeps
	 * per-hour problem details that the daily sums drop.
	 */
	private void detailsEtl(List<StationAssessmentResult> resultList) {
		
		final List<StationDetail> list = new ArrayList<StationDetail>();

		// Only results whose details JSON lists at least one lack, error or suspicious entry
		// produce a detail row; results with null details are skipped.
		for (StationAssessmentResult r : resultList) {
			if (r.getDetails() == null)
				continue;
			Detail detail = Json.fromJson(Detail.class, r.getDetails());
			
			if ((detail.getLack().length + detail.getErr().length + detail.getSuspi().length) > 0) {
				StationDetail sd = new StationDetail();
				sd.setDataTime(r.getDataTime());
				sd.setIiiii(r.getIiiii());
				sd.setV01000(r.getV01000());
				sd.setNcode(r.getNcode());
				sd.setCheck(r.isCheck());
				sd.setElementCode(r.getElementCode());			
				sd.setDetails(r.getDetails());
				list.add(sd);
			}
		}
		
		if (list.size() > 0) {
			// The detail rows are batch-inserted into the type's detail table, with
			// loadDetailTableName bound only for that insert.
			TableName.run(loadDetailTableName,
					new Runnable() {
						public void run() {
							Dao destinationDao = Assessment.getIoc().get(Dao.class, "dao_test");
							destinationDao.fastInsert(list); 
						}
					});		
		}
	}

}
