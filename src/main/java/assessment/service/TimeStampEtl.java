package assessment.service;

import assessment.Assessment;
import assessment.db.Destination;
import assessment.db.Source;
import assessment.service.transformation.Transformer;
import assessment.utils.Utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.sql.SqlCallback;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * Extracts source rows in a two-hour window that starts at the destination's last loaded
 * timestamp, transforms each row into beans, and loads them.
 */
public class TimeStampEtl implements Etl{
	private static final Log log = Logs.get();
	Destination destination;
	Source source;
	Transformer transformer;
	
	public TimeStampEtl(Source source,Transformer transformer,Destination destination){
		this.source = source;
		this.transformer = transformer;
		this.destination = destination;
	}
	
	/**
	 * Extracting and Transforming
	 * @param classOfT 				Target javabean class
	 * @param transformer				A generic transformer for each row of the source database 
	 * @param source					The source database description
	 * @param destination			The output destination database description
	 * @return								a list of javabean T
	 */ 
	@Override
	public <T> List<T> ET(final Class<T> classOfT,final Transformer transformer, Source source, Destination destination){
		Dao sourceDao = Assessment.getIoc().get(Dao.class,source.getDbName()); 
		String dbType = Utils.getDataSourceType(sourceDao);
		// Kept in a field only for this call; every run recomputes it from the destination.
		timeRange = timeRange(classOfT); 
		log.debug(new StringBuilder("extracting data in range of [").append(timeRange[0]).append(",").append(timeRange[1]).append("]").toString());
		Sql sql = Sqls.create(source.getQuerySql());
		// dbType picks the date literal syntax for $start and $end in the source query.
		sql.vars().set("start", Utils.dateToConditionStr(timeRange[0],dbType));
		sql.vars().set("end", Utils.dateToConditionStr(timeRange[1],dbType)); 
		// A row whose transform throws or yields nothing adds no beans, so one bad record does not
		// stop the batch.
		sql.setCallback(new SqlCallback() { 
			public Object invoke(Connection conn, ResultSet rs, Sql sql) throws SQLException {
				List<T> list = new ArrayList<T> ();
				Runtime runtime = Runtime.getRuntime();
				int mb = 1024*1024;
				while (rs.next()) {
					Record r = Record.create(rs);
					List<T> _result = null;
					try {
						_result = transformer.transform(classOfT,r);
					}catch(Exception e){// if there is any exception during this transform trip. ignore it
						log.warn(new StringBuilder("transform error. the record is ").append(r).append(". the error is ").append(e.getMessage()).toString());
						e.printStackTrace();
					}
					if(_result != null && _result.size() > 0)
					list.addAll(_result);
				}
				log.debug(new StringBuilder("will load ").append(list.size())
						.append(" records. Used Memory:").append((runtime.totalMemory() - runtime.freeMemory()) / mb).append("M")
						.toString());
				return list;
			}  
        });
		sourceDao.execute(sql);
		// Returns the list built by the callback.
		return  sql.getList(classOfT);
	}
	
	/**
	 * extract,transform and load 
	 */
	@Override
	public <T> void process(Class<T> classOfT){
		List<T> params = ET(classOfT, transformer, source, destination);
		// Nothing is loaded for an empty window. A load failure is logged as an error and process
		// still returns normally.
		if(params.size() > 0)
		try {
			destination.loading(classOfT, params);
		} catch (Exception e) { 
			log.error(new StringBuilder("the error is  ").append(e.getMessage()).toString());
		}
	}
	
	private Date[] timeRange;
	
	
	/**
	 * Calculate the time for ETL process.
	 * @param classOfT
	 * @return	Date[] Start Time and End Time.
	 */
	@Override
	public <T> Date[] timeRange(Class<T> classOfT){
		// Example: a last timestamp of 10:00 gives [10:00, 12:00]. The window only moves forward
		// as loaded data advances the destination's last timestamp. fetchLastTimeStamp must not
		// return null. When the source's next row comes later than the window, the window ends
		// two hours after that row, so that a gap in the source does not hold it for good.
		Date startTime = destination.fetchLastTimeStamp(classOfT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime.getTime());
		calendar.add(Calendar.HOUR_OF_DAY, 2);  //Just extract 2 hours data at a time.
		Dao sourceDao = Assessment.getIoc().get(Dao.class, source.getDbName());
		String dbType = Utils.getDataSourceType(sourceDao);
		Sql next = Sqls.create("SELECT MIN(" + source.getTimeStampField() + ") FROM (" + source.getQuerySql() + ") t");
		next.vars().set("start", Utils.dateToConditionStr(startTime, dbType));
		next.vars().set("end", Utils.dateToConditionStr(new Date(), dbType));
		next.setCallback(Sqls.callback.timestamp());
		sourceDao.execute(next);
		Date nextTime = next.getObject(Date.class);
		if (nextTime != null && !nextTime.before(calendar.getTime())) {
			calendar.setTime(nextTime);
			calendar.add(Calendar.HOUR_OF_DAY, 2);
		}
		return new Date[]{startTime,calendar.getTime()};
	}
}
