/*
 * Keeps day-by-day Oracle range partitions for a table, named as the table plus "_P" plus a
 * yyyyMMdd day, where each partition's upper bound is the midnight that starts the next day.
 * maintainPartition makes sure a partition exists for every day from leftOffset days back to
 * rightOffset days ahead, then drops every other partition of that table.
 * addNextDayAndDropFirstDayPartition rolls the set forward by one day. Every add and drop first
 * checks USER_TAB_PARTITIONS by name, so repeated runs skip work already done instead of failing.
 */
package assessment.service;

import assessment.utils.Utils;

import com.google.common.base.Joiner;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.log.Log;
import org.nutz.log.Logs;

public class TablePartitionService {

	private static final Log log = Logs.get();
	/**
	 * This pattern both builds partition names and parses them back in getLastExistPartitionDate,
	 * so changing it breaks both.
	 */
	DateFormat df = new SimpleDateFormat("yyyyMMdd");
	DateFormat _df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Example: leftOffset 2 and rightOffset 1 on day D visit D, D-1, D-2 and then D, D+1. D is
	 * visited twice, but the HashSet and the existence check make the second visit a no-op.
	 */
	public void maintainPartition(Dao dao,String table,int leftOffset,int rightOffset){
		HashSet<String> partitions = new HashSet<String>();
		// The +1 includes day 0, today; a negative offset runs no iterations.
		for(int left = 0; left < leftOffset+1;left ++){// 从当前日期算起
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_MONTH,-left);//向前推移left天
			addSubPartition(dao,table,date.getTime());
			partitions.add(getPartitionName(table,date.getTime()));
		}
		for(int right = 0;right < rightOffset+1;right ++){// 从当前日期算起
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_MONTH,right);//向后推移right天
			addSubPartition(dao,table,date.getTime());
			partitions.add(getPartitionName(table,date.getTime()));
		}
		// 查找不在partitions里面的分区
		String _sql = "SELECT partition_name FROM USER_TAB_PARTITIONS where partition_name not in ($partitions) and table_name = '$table'";
		Sql sql = Sqls.create(_sql);
		// $ variables are spliced in as raw text, so the names are joined into a quoted list such
		// as 'T_P…','T_P…' to fit the IN clause.
		sql.vars().set("partitions", new StringBuilder("'").append(Joiner.on("','").join(partitions)).append("'").toString());
		sql.vars().set("table", table); 
		sql.setCallback(Sqls.callback.strList());
		dao.execute(sql); 
		// The result holds every partition of the table whose name is not in the kept set,
		// including any that do not follow the naming pattern, and all of them are dropped.
		List<String> list = sql.getList(String.class);
		// drop all partitions outside the kept range
		for(String partition:list){
			dropSubPartition(dao,table, partition);
		}
		
	}
	
	public void addNextDayAndDropFirstDayPartition(Dao dao,String table) throws ParseException{ 
		// The latest partition is taken as the largest name; with a shared prefix, the yyyyMMdd
		// suffix sorts the same way as the dates.
		Date lastDate = getLastExistPartitionDate(dao,table); 
		// 添加新分区
		Calendar nextDay = Calendar.getInstance();
		//注意这里是从用可获得的最后分区的日期做参照
		nextDay.setTime(Utils.getStartOfDay(lastDate));
		// The new day is counted from the latest existing partition, not from today, so each call
		// extends the range by exactly one more day.
		nextDay.add(Calendar.DAY_OF_MONTH, 1);
		// The smallest-named partition is then dropped even when the add was skipped because the
		// partition already existed.
		addSubPartition(dao,table,nextDay.getTime()); 
		// 删除不需要的分区
		dropSubPartition(dao,table,getFirstExistPartition(dao,table));
	}
	
 /**
  * 增加新的子分区 (add subpartition tablename_p20160911 values less than(TO_DATE('2016-09-12 00:00:00' ,'yyyy-mm-dd hh24:mi:ss')));   
  * @param table 表名
  * @param date 分区日期
  */
	private void addSubPartition(Dao dao,String table, Date date) {
		// 子分区名称 
		String partitionName = getPartitionName(table, date);
		// 子分区值
		Calendar nextDay = Calendar.getInstance();
		// The bound is the start of the following day, so partition D holds rows strictly before
		// the midnight that begins D+1.
		nextDay.setTime(Utils.getStartOfDay(date));
		nextDay.add(Calendar.DAY_OF_MONTH, 1);
		String highValue = new StringBuilder("TO_DATE('").append(_df.format(nextDay.getTime())).append("','yyyy-mm-dd hh24:mi:ss')").toString();
		// 增加新的子分区
		addSubPartition(dao,table, partitionName, highValue);
	}

	/**
	 * Takes the last underscore-separated piece of the largest name, strips its leading "P" and
	 * parses the remaining eight digits as yyyyMMdd; only the last piece is used, so table names
	 * that contain underscores still parse.
	 */
	private Date getLastExistPartitionDate(Dao dao,String table) throws ParseException{
		String _sql = "SELECT max(partition_name) FROM USER_TAB_PARTITIONS where table_name = '$table' group by TABLE_NAME";
		Sql sql = Sqls.create(_sql);
		sql.vars().set("table",table);
		sql.setCallback(Sqls.callback.str());
		dao.execute(sql);
		String partitionName = sql.getString();
		String[] ss = partitionName.split("[_]");//table_Pdate
		return df.parse(ss[ss.length-1].substring(1));
	}
	
	/**
	 * With names that all follow the pattern, the smallest name is the earliest day.
	 */
	private String getFirstExistPartition(Dao dao,String table){
		String _sql = "SELECT min(partition_name) FROM USER_TAB_PARTITIONS where table_name = '$table' group by TABLE_NAME";
		Sql sql = Sqls.create(_sql);
		sql.vars().set("table",table);
		sql.setCallback(Sqls.callback.str());
		dao.execute(sql);
		String partitionName = sql.getString();
		return partitionName;
	}
	
	/**
	 * 判断子分区是否存在
	 * @param partitionName
	 */
	private boolean existSubPartition(Dao dao,String partitionName) {
		// The count matches the partition name across all of the user's tables, not only the given
		// table.
		String _sql = "SELECT count(*) FROM user_tab_partitions where partition_name = '$partitionName'";
		Sql sql = Sqls.create(_sql);
		sql.vars().set("partitionName",partitionName);
		sql.setCallback(Sqls.callback.integer());
		dao.execute(sql);
		int count = sql.getInt();
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 增加子分区
	 * @param partitionName	分区名称
	 * @param highValue	分区值
	 */
	private void addSubPartition(Dao dao,String table,String partitionName, String highValue) {
		// This check makes adding repeatable: a name that already exists is logged and skipped.
		if (existSubPartition(dao,partitionName)) {
			log.info(new StringBuilder("partition ").append(partitionName).append(" is exist.").toString());
			return;
		}
		// highValue is spliced in unquoted, so it must already be a complete TO_DATE expression.
		String addSql = "ALTER TABLE $table ADD PARTITION $partitionName VALUES LESS THAN ($highValue)";
		Sql sql = Sqls.create(addSql);
		sql.vars().set("table", table);
		sql.vars().set("highValue", highValue);
		sql.vars().set("partitionName", partitionName);
		dao.execute(sql);
		log.info(new StringBuilder("partition ").append(partitionName).append(" created.").toString());
	}

	private void dropSubPartition(Dao dao,String table,String partitionName){
		if (existSubPartition(dao,partitionName)) {
			// UPDATE GLOBAL INDEXES keeps the table's global indexes usable after the drop instead
			// of leaving them marked unusable.
			String addSql = "ALTER TABLE $table DROP PARTITION $partitionName UPDATE GLOBAL INDEXES";
			Sql sql = Sqls.create(addSql);
			sql.vars().set("table", table);
			sql.vars().set("partitionName", partitionName);
			dao.execute(sql);
			log.info(new StringBuilder("partition ").append(partitionName).append(" droped.").toString());
		}
	}
	/**
	 * 返回分区名字
	 * @param table
	 * @param date
	 */
	private String getPartitionName(String table, Date date) {
		// For example, table T and a date on day D give "T_P" followed by D as yyyyMMdd.
		return new StringBuilder(table).append("_P").append(df.format(date)).toString();
	}
}
