/*
 * Reads rows from ASSESS_STA_abnormal through a Dao looked up by the destination's database name.
 * All three queries share filters: type in lower case, the check flag as 1 or 0, C_DATATIME equal
 * to dataTime cut to the hour, and C_IYMDHMS before time cut to the minute. details filters by
 * v01000 and the other two by V_NCODE. details and details_province map rows to StationAbnomal
 * ordered by iiiii, c_datatime and c_iymdhms, while count returns only the number of matching
 * rows.
 */
package assessment.service.count;

import assessment.Assessment;
import assessment.bean.StationAbnomal;
import assessment.db.TimeStampDestination;
import assessment.utils.StationType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;

public class AbnormalCount {
	TimeStampDestination destination = new TimeStampDestination("dao_test","ASSESS_STA_abnormal","C_IYMDHMS");
	/**
	 * The Dao is resolved from the Ioc container each time an AbnormalCount is constructed.
	 */
	Dao dao = Assessment.getIoc().get(Dao.class,destination.getDbName());  
	
	public List<StationAbnomal> details(StationType type,boolean isCheck,String v01000,Date time,Date dataTime){
		// @v01000 is bound as a parameter, while the $ values are spliced in as text.
		String sqlStr = "SELECT * FROM ASSESS_STA_abnormal  WHERE v01000=@v01000 AND TYPE='$type' AND C_ISCHECK = $isCheck AND C_DATATIME = TO_date('$datatime', 'YYYY-MM-DD HH24') AND C_IYMDHMS < TO_date('$time', 'YYYY-MM-DD HH24:Mi') order by iiiii,c_datatime,c_iymdhms";
		Sql sql = Sqls.create(sqlStr);
		// dataTime is cut to the hour and compared for equality, so only rows stamped exactly on
		// that hour match. time is cut to the minute, so 10:05:30 gives rows before 10:05:00.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
		DateFormat _df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sql.params().set("v01000", v01000);
		sql.vars().set("type", type.toString().toLowerCase());
		sql.vars().set("isCheck", isCheck?"1":"0");
		sql.vars().set("datatime", df.format(dataTime) );
		sql.vars().set("time", _df.format(time));
		// The entity tells the entities callback how to map each row onto StationAbnomal.
		sql.setEntity(dao.getEntity(StationAbnomal.class));
		sql.setCallback(Sqls.callback.entities()); 
		dao.execute(sql); 
		return sql.getList(StationAbnomal.class);
	}
	public int count(StationType type,boolean isCheck,String ncode,Date time,Date dataTime){
		String sqlStr = "SELECT COUNT(*) FROM ASSESS_STA_abnormal  WHERE V_NCODE=@ncode AND TYPE='$type' AND C_ISCHECK = $isCheck AND  C_DATATIME = TO_date('$datatime', 'YYYY-MM-DD HH24') AND C_IYMDHMS < TO_date('$time', 'YYYY-MM-DD HH24:Mi') ";
		Sql sql = Sqls.create(sqlStr);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
		DateFormat _df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sql.vars().set("type", type.toString().toLowerCase());
		sql.vars().set("isCheck", isCheck?"1":"0");
		sql.params().set("ncode", ncode);
		sql.vars().set("datatime", df.format(dataTime) );
		sql.vars().set("time", _df.format(time));
		sql.setCallback(Sqls.callback.integer()); 
		dao.execute(sql); 
		return sql.getInt();
	}
	
	/**
	 * The province value is matched against v_ncode, the same column that count uses.
	 */
	public List<StationAbnomal> details_province(StationType type,boolean isCheck, String province,Date time,Date dataTime){
		String sqlStr = "SELECT * FROM ASSESS_STA_abnormal  WHERE v_ncode=@ncode AND TYPE='$type' AND C_ISCHECK = $isCheck AND  C_DATATIME = TO_date('$datatime', 'YYYY-MM-DD HH24') AND C_IYMDHMS < TO_date('$time', 'YYYY-MM-DD HH24:Mi') order by iiiii,c_datatime,c_iymdhms";
		Sql sql = Sqls.create(sqlStr);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
		DateFormat _df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sql.vars().set("type", type.toString().toLowerCase());
		sql.vars().set("isCheck", isCheck?"1":"0");
		sql.params().set("ncode", province);
		sql.vars().set("datatime", df.format(dataTime) );
		sql.vars().set("time", _df.format(time));
		sql.setEntity(dao.getEntity(StationAbnomal.class));
		sql.setCallback(Sqls.callback.entities()); 
		dao.execute(sql); 
		return sql.getList(StationAbnomal.class);
	}
}
