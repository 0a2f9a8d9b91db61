/*
 * Destination that writes entity lists to one named table through a Dao looked up by name, and
 * reads the newest value of a timestamp column. loading binds the table name so that "${name}"
 * entities land in it. It tries one batch insert and falls back to inserting row by row.
 * fetchLastTimeStamp returns the latest stored timestamp, or a fallback when the table is empty.
 */
package assessment.db;

import assessment.Assessment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.TableName;
import org.nutz.dao.entity.Record;
import org.nutz.json.Json;
import org.nutz.log.Log;
import org.nutz.log.Logs;

public class TimeStampDestination implements Destination {
	private final static Log log = Logs.get();
	private String dbName;
	private String tableName;
	private String timeStampField;

	public TimeStampDestination(String dbName, String tableName,
			String timeStampField) {
		this.dbName = dbName;
		this.timeStampField = timeStampField;
		this.tableName = tableName;
	}

	@Override
	public <T> void loading(Class<T> classOfT, final List<T> params) {
		// TableName.run binds tableName while run() executes, so entities declared with
		// @Table("${name}") resolve to this table.
		TableName.run(tableName, new Runnable() {

			@Override
			public void run() {
				Dao destinationDao = Assessment.getIoc().get(Dao.class, dbName);
				// An empty list skips the insert, and the log then reports 0 rows.
				if (params.size() > 0) {
					// 尝试一批次全部插入，失败再逐条插入
					try {
						// One batch for all rows. If it throws, each row is inserted alone, so a
						// bad row is logged and skipped without stopping the others.
						destinationDao.fastInsert(params);
					} catch (Exception e) {
						log.error(new StringBuilder(
								"fast insert error. the error is  ").append(
								e.getMessage()).toString());
						for (T r : params) {
							try {
								destinationDao.insert(r);
							} catch (Exception ee) {
								ee.printStackTrace();
								log.error(new StringBuilder(
										"loading failed. the record is ")
										.append(Json.toJson(r)).toString());
							}
						}

					}

				}
				log.info(new StringBuilder(String.valueOf(params.size())).append(
						" rows inserted. ").toString());

			}
		});

	}

	@Override
	public <T> Date fetchLastTimeStamp(Class<T> classOfT) {
		Dao destinationDao = Assessment.getIoc().get(Dao.class, dbName);
		// 查询数据库中最后一条记录的时间
		Record lastResult = destinationDao.fetch(this.tableName,Cnd.orderBy().desc(timeStampField));
		if (lastResult == null) {
			// Empty table: shifts now back by the zone and daylight-saving offsets (both in ms),
			// then back one more hour. At UTC+8 with no DST, 10:00 local becomes a Date that reads
			// 02:00 in local time, then 01:00, which is the UTC wall-clock time one hour ago.
			Calendar cal = Calendar.getInstance();
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
			int dstOffset = cal.get(Calendar.DST_OFFSET);
			cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
			cal.add(Calendar.HOUR_OF_DAY, -1);
			return cal.getTime();
		} else {
			// Reads that column from the fetched row as a timestamp.
			return lastResult.getTimestamp(this.timeStampField);
		}
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTimeStampField() {
		return timeStampField;
	}

	public void setTimeStampField(String timeStampField) {
		this.timeStampField = timeStampField;
	}
}
