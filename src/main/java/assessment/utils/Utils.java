/*
 * Static helpers shared across the assessment code. They rewrite Oracle select statements with
 * Druid's parser and build day boundaries and SQL date literals. They also detect the pool's
 * database type, convert between five- and six-character station codes, recreate HSQLDB tables and
 * probe ports. getTableName and addPeriodCondition act only for the "oracle" type and return null
 * otherwise; addPeriodCondition formats its bounds through dateToConditionStr.
 */
package assessment.utils;

import com.alibaba.druid.DbType;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOperator;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.dialect.oracle.ast.stmt.OracleSelectQueryBlock;
import com.alibaba.druid.sql.dialect.oracle.parser.OracleStatementParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.nutz.castor.Castors;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.impl.NutDao;
import org.nutz.dao.sql.Sql;
import org.nutz.lang.Mirror;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * 工具类
 */
public class Utils {
    private static final Log log = Logs.get();

    /**
     * 从SQL语句中获取表名
     * @param sql 查询语句
     * @param dbType db类型
     * @return 表名
     */
    public static String getTableName(String sql, String dbType){
        String tableName = null;
        if("oracle".equals(dbType)){
            OracleStatementParser parser = new OracleStatementParser(sql);
            // Only the first statement is read and it is cast to a select, so other statement
            // kinds throw ClassCastException; the result is the FROM clause text, which can
            // include an alias or a join.
            SQLSelectStatement stmt = (SQLSelectStatement) parser.parseStatementList().get(0);
            tableName = ((OracleSelectQueryBlock)stmt.getSelect().getQuery()).getFrom().toString();
        }
        return tableName;
    }

    /**
     * timeRange needs the start at index 0 and the end at index 1; both bounds are inclusive.
     */
    public static String addPeriodCondition(String sql, Date[] timeRange, String dbType, String field){
        if(dbType.equals("oracle")){
            OracleStatementParser parser = new OracleStatementParser(sql);
            SQLSelectStatement stmt = (SQLSelectStatement) parser.parseStatementList().get(0);

            // create condition: timeRange[0] <= field <= timeRange[1]
            SQLExpr startTime = SQLUtils.toSQLExpr(dateToConditionStr(timeRange[0], dbType), DbType.oracle);
            SQLExpr endTime = SQLUtils.toSQLExpr(dateToConditionStr(timeRange[1], dbType), DbType.oracle);
            SQLExpr condition = new SQLBinaryOpExpr(
                    new SQLBinaryOpExpr(new SQLIdentifierExpr(field), SQLBinaryOperator.GreaterThanOrEqual, startTime),
                    SQLBinaryOperator.BooleanAnd,
                    new SQLBinaryOpExpr(new SQLIdentifierExpr(field), SQLBinaryOperator.LessThanOrEqual, endTime));

            // attach to where clause
            OracleSelectQueryBlock queryBlock = ((OracleSelectQueryBlock)stmt.getSelect().getQuery());
            if(queryBlock.getWhere()==null){
                queryBlock.setWhere(condition);
            }else{
                // An existing WHERE is kept and ANDed with the range, e.g. "where a = 1" becomes
                // "where a = 1 and field >= start and field <= end".
                queryBlock.setWhere(new SQLBinaryOpExpr(queryBlock.getWhere(), SQLBinaryOperator.BooleanAnd, condition));
            }
            stmt.getSelect().setQuery(queryBlock);
            // return the string
            return SQLUtils.toSQLString(stmt.getSelect(), dbType);
        }
        return null;
    }


    public static Date getEndOfDay(Date date){
        Calendar calendar  = Calendar.getInstance();
        calendar.setTime(date);
        // Uses the default time zone; 23:59:59.999 lets the result serve as an inclusive upper
        // bound such as the <= built in addPeriodCondition.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }


    public static Date getStartOfDay(Date date){
        Calendar calendar  = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String dateToConditionStr(Date date, String dbType){
        if(dbType.equals("oracle")){
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // The fourteen digits from yyyyMMddHHmmss match Oracle's yyyymmddHH24MISS mask, so
            // seconds are kept and milliseconds dropped.
            return String.format("TO_DATE('%s', 'yyyymmddHH24MISS')", format.format(date));
        }
        // Other databases get the Nutz default Date-to-String cast wrapped in single quotes.
        return "'" + Castors.me().castTo(date, String.class) + "'";
    }


    public static String getDataSourceType(Dao dao) {
        // Default returned when the reflection below fails.
        String dbType = "oracle";
        Mirror<NutDao> mirror = Mirror.me(NutDao.class);
        try {
            // Reads NutDao's dataSource field by reflection; a Dao that is not a NutDao, or a pool
            // that is not Druid, throws and falls back to oracle.
            DruidDataSource ds = (DruidDataSource) mirror.getValue(dao, mirror.getField("dataSource"));
            dbType = ds.getDbType();
        } catch (Exception e) {
            log.warn("Source database type cannot be recognized, default as oracle");
            e.printStackTrace();
        }
        return dbType;
    }


    public static String stationCodeConvert6to5(String old) {
        if (old.length() > 5) {
            char prefix;
            // The first two characters must be digits; e.g. "651234" gives "A1234" because 65 is
            // the code of 'A', while "091234" drops the leading zero to "91234".
            if (Integer.parseInt(old.substring(0, 2)) < 10) {
                prefix = old.substring(1, 2).charAt(0);
            } else {
                prefix = (char) Integer.parseInt(old.substring(0, 2));
            }
            return prefix + old.substring(2);
        } else {
            return old;
        }
    }

    public static String stationCodeConvert5to6(String old) {
        // Reverses only the letter case: "A1234" becomes "651234"; a five-character code starting
        // with a digit comes back unchanged.
        if (old.length() == 5 && old.charAt(0) >= 'A') {
            char prefix = old.charAt(0);
            return (int) prefix + old.substring(1, 5);
        } else {
            return old;
        }
    }

    /**
     * 判断hsqldb内存数据库中是否已经存在当前要创建的表
     * 已存在则先删除后再创建
     */
    public static void createTableInHSQL(Dao dao, String table, Class clazz){
        // Counts matching tables in HSQLDB's INFORMATION_SCHEMA for catalog PUBLIC, comparing the
        // name exactly as passed.
        String sql = "SELECT count(1) FROM INFORMATION_SCHEMA.TABLES where TABLE_CATALOG = 'PUBLIC' and TABLE_NAME = '";
        Sql query = Sqls.create(sql + table + "'");
        query.setCallback(Sqls.callback.integer());
        dao.execute(query);
        if(query.getInt() > 0) {
            // dropping the existed table
            Sql drop = Sqls.create("drop table " + table);
            dao.execute(drop);
        }
        // The false argument leaves dropping to the step above, so creation runs against a name
        // already cleared.
        dao.create(clazz, false);
    }

    public static boolean isProvince(String area){
    	// 四位数字代码视为省份
    	if(area.matches("\\d{4}")){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * to test whether a port is available or not
     */
    public static boolean isPortAvailable(int port) {
        // Binding succeeds only if the port is free, and try-with-resources closes the socket at
        // once; port 0 binds any free port and returns true, while a port outside 0 to 65535
        // throws IllegalArgumentException, which is not caught.
        try (ServerSocket s = new ServerSocket(port)) {
            System.out.println("The port is available.");
            return true;
        }
        catch(IOException e){
            System.out.println("The port is occupied.");
        }
        return false;
    }
}
