/*
 * Runs the daily assessment load for one station type over a range of dates. main picks the
 * transformer and station type from its first argument and calls ETL once per day, newest day
 * first. ETL lists the station numbers valid that day, cuts the sorted list into shards of
 * SHARDING_SIZE and hands each shard to a ShardingDailyEtl on a fixed thread pool, then waits for
 * the pool before returning. A shard is defined only by the station number just before it, so this
 * list and the shard query must both be ordered by the same station number field.
 */
package assessment.service;

import assessment.Assessment;
import assessment.db.StationInfo;
import assessment.service.transformation.NatHourlyTransformer;
import assessment.service.transformation.RegHourlyTransformer;
import assessment.service.transformation.Transformer;
import assessment.utils.StationType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.log.Log;
import org.nutz.log.Logs;

public class DailyEtl {
	protected final static Log log = Logs.get();
	private final static int SHARDING_SIZE = Assessment.getIoc().get(PropertiesProxy.class, "config").getInt("sharding_size");
	/**
	 * Windows hosts get a fixed pool of 3 threads; other hosts read thread_size from the config
	 * properties.
	 */
	private final static int THREAD_SIZE = System.getProperty("os.name").indexOf("Windows") > -1 ? 3 : Assessment.getIoc().get(PropertiesProxy.class, "config").getInt("thread_size");
	private Dao sourceDao = Assessment.getIoc().get(Dao.class, "dao_rdb");

	int elementCount;
	String v01000;
	Transformer transformer; 
	StationType stationType;

	public DailyEtl(StationType stationType, Transformer transformer) {
		this.stationType = stationType;
		this.transformer = transformer;
		this.elementCount = StationType.StationTypeDetail.elementCount(stationType);
		this.v01000 = StationType.StationTypeDetail.v01000Field(stationType);
	
	}

	public <T> void ETL(final Date dataTime) {
		// The shards look up station details in this StationInfo singleton when filling missing
		// hours; clearing it here, before any shard of the day starts, resets it once per day.
		StationInfo.getInstance().clear();

		log.debug("extracting data in range of [" + dataTime + "]");

		long startTime = System.currentTimeMillis();
 
		List<String> stations = getVersionedStationNum(dataTime);
		// Exclusive lower bound for the first shard: the shard query takes only stations whose
		// number sorts after this key.
		String lastStation = "00000";


		ExecutorService pool = Executors.newFixedThreadPool(THREAD_SIZE);

        // each peer fetches up to SHARDING_SIZE stations after lastStation
        for (int i=0; stations.size() > i * SHARDING_SIZE; i++) {

        	ShardingDailyEtl sde = new ShardingDailyEtl(lastStation, dataTime, sourceDao, transformer, SHARDING_SIZE, stationType);
        	pool.execute(sde);
			log.info("start peer :" + i + " peers" + "[lastStation: " + lastStation + "]" + ",used:" + (System.currentTimeMillis() - startTime) / 1000);
			
			// With SHARDING_SIZE 100 and 250 stations, shards start after "00000", stations[99]
			// and stations[199]; at i = 2 the index 299 is past the end, so the loop stops with
			// three shards. With exactly 200 stations the loop condition ends it after two shards,
			// and with no stations no shard starts.
			if ((i + 1) * SHARDING_SIZE - 1 >= stations.size()) {
				break;
			}

        	lastStation = stations.get((i + 1) * SHARDING_SIZE - 1);

        }

        // shutdown accepts no new shards but lets queued ones run, and awaitTermination then
        // blocks until they finish, so the next day's shards start only afterwards. If the wait is
        // interrupted, the stack trace is printed and the method returns without waiting further.
        pool.shutdown();

		try {

			pool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		log.info(this.toString() + " day [" + dataTime + "] done. used:" + (System.currentTimeMillis() - startTime) / 1000 + "s");
	}

	public List<String> getVersionedStationNum(Date time) {
		Dao dao = Assessment.getIoc().get(Dao.class, "dao_test");
		// $-prefixed names are Nutz placeholders replaced in the SQL text, not bound parameters.
		// The day is compared as yyyyMMdd text against STARTTIME and ENDTIME, so only versions
		// whose span covers the day count, and the distinct ordered numbers are what ETL cuts into
		// shards.
		String sqlStr = "select distinct $v01000 from $table a where  a.STARTTIME <= '$time' and a.ENDTIME >= '$time' order by $v01000";

		Sql sql = Sqls.create(sqlStr);

		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		sql.vars().set("time", df.format(time));
		sql.vars().set("v01000", v01000);
		sql.vars().set("table", StationType.StationTypeDetail.stationInfoTable(stationType));
		sql.setCallback(Sqls.callback.strList());

		dao.execute(sql);

		return sql.getList(String.class);
	}



	public static void main(String[] args) {

		long startTime = System.currentTimeMillis();

		DailyEtl etl;

		// args[0] selects the type case-insensitively as nat or reg; anything else logs and
		// returns without calling System.exit.
		if (args[0].toLowerCase().equals("nat")) {
			Transformer transformer = new NatHourlyTransformer();
			etl = new DailyEtl(StationType.Nat, transformer);
		} else if (args[0].toLowerCase().equals("reg")) {
			Transformer transformer = new RegHourlyTransformer();
			etl = new DailyEtl(StationType.Reg, transformer);
		} else {
			log.info("wrong type");
			return;
		}


		DateFormat df = new SimpleDateFormat("yyyyMMdd"); 
		Date start, end = null;

		try {
			start = df.parse(args[1]);
			end = df.parse(args[2]);
			log.info("start etl range of [" + start.toString() + "," + end.toString() + "]");
			
			Calendar cal_start = Calendar.getInstance(), 
					 cal_end = Calendar.getInstance();


			// walks backwards from the end date down to the start date
			cal_start.setTime(end);
			cal_end.setTime(start);
			
			// cal_start holds the current day and cal_end the start date. The loop runs while the
			// current day is not before the start, so a start of D and an end of D+2 processes
			// D+2, D+1 and D, and an end before the start processes nothing.
			while(!(cal_end).after(cal_start)) {
				etl.ETL(cal_start.getTime());
				cal_start.add(Calendar.DAY_OF_MONTH, -1);
			}
			
			log.info("RegDailyEtl ok.");

		} catch (ParseException e) {
			log.error("RegDailyEtl start failed.");
			System.exit(1);
		}

		log.info("all days done. used:" + (System.currentTimeMillis() - startTime) / (1000 * 60) + " minutes");

		// Exits with status 0 once the days are done; an unparsable date exits with 1 above.
		System.exit(0);
	}
}
