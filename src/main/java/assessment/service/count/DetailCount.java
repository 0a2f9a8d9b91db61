/*
 * Fetches raw assessment detail rows for a date range and check flag from the Nat or Reg detail
 * table, narrowed to the whole country, one province or one station depending on the area code.
 * count runs the Sql that buildCountSql prepares and maps each row onto StationDetail.
 */
package assessment.service.count;

import assessment.Assessment;
import assessment.bean.StationDetail;
import assessment.utils.StationType;
import assessment.utils.Utils;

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

public class DetailCount {
	private final static Log log = Logs.get();
	StationType type;
	boolean isCheck;
	Date dataTimeStart;
	Date dataTimeEnd ;
	String area;
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	String tablename;

	public DetailCount(StationType type, boolean isCheck ,Date dataTimeStart ,Date dataTimeEnd ,String area) {
		this.type = type;
		this.isCheck = isCheck;
		this.dataTimeStart = dataTimeStart;
		this.dataTimeEnd = dataTimeEnd;
		this.area = area;
		// Types other than Nat and Reg leave tablename null.
		if (type.equals(StationType.Nat))
			tablename = "ASSESS_NAT_DETAIL";
		else if (type.equals(StationType.Reg))
			tablename = "ASSESS_REG_DETAIL";
	}
	/**
	 * 根据省级或站点统计详情区间数据量
	 * @return
	 */
	public List<StationDetail> count(){
			/**
			 * 全国时不限区域，省级按省级代码匹配，其余按站点匹配
			 * 匹配找出符合条件的数据 动态生成sql
			 */
			final Dao dao = Assessment.getIoc().get(Dao.class, "dao_test");
			
			Sql sql = buildCountSql();
			TableName.run(tablename , new Runnable() {
				public void run() {
					sql.setEntity(dao.getEntity(StationDetail.class));
					dao.execute(sql);
				}
			});
			return sql.getList(StationDetail.class);
			
	}
	private Sql buildCountSql() {
		String areaField = "";
		if(area.equals("0000")){
			areaField = "'0000'";
		}
		else if (Utils.isProvince(area))
			areaField = "v_ncode";
		else
			areaField = "iiiii";
		Sql sql = Sqls.create(
				"SELECT\t* "
				+ "	FROM" + "	    $table WHERE      C_DATATIME >= to_date('$startTime','yyyy-mm-dd') "
				+ "		and C_DATATIME <= to_date('$endTime','yyyy-mm-dd')"
				+ "		and $areaField = @area"
				+ "		and c_ischeck = $isCheck");
		sql.vars().set("table", tablename);
		sql.vars().set("areaField", areaField);
		sql.params().set("area", area);
		sql.vars().set("isCheck", isCheck ? "1" : "0");
		sql.vars().set("startTime", df.format(dataTimeStart));
		sql.vars().set("endTime", df.format(dataTimeEnd));
		/**
		 * 预先设定sql返回的对象类型
		 */
		sql.setCallback(Sqls.callback.entities());
		return sql;
	}
}
