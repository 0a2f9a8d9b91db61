/*
 * Validates station information rows and logs every row that fails. check reads all rows of the
 * national or regional station table through a Nutz callback and hands each one to checkNatItem or
 * checkRegItem. Those run the field checks in sequence and stop at the first failure. The
 * per-field checks are plain static predicates that also work on their own.
 */
package assessment.utils;

import assessment.Assessment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.sql.SqlCallback;
import org.nutz.log.Log;
import org.nutz.log.Logs;

public class TableInfoChecker {
    private static final Log log = Logs.get();
    /**
     * Accepts a lone comma, or 'x,y' with x from 1 to 12 and y from 0 to 12, each optionally
     * zero-padded; '5,0' and '05,12' pass, while '0,5' and '13,1' fail because x cannot be zero or
     * above 12.
     */
    public static boolean autoRain(String value) {
        // format "," or "x,y"
        if (value.matches(",|((([0]?[1-9])|([1][0-2])),(([0]?[0-9])|([1][0-2])))")) {
            return true;
        }else {
            return false;
        }
    }

    public static boolean c_ischeck(int value) {
        if (value == 0 || value == 1) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * SimpleDateFormat is lenient by default and parse(String) may stop before the end, so this
     * only shows the value begins with something readable as yyyyMMdd; out-of-range month or day
     * values roll over rather than fail.
     */
    public static boolean startTime(String value) {
        String dateFormat = "yyyyMMdd";
        DateFormat format = new SimpleDateFormat(dateFormat);
        try {
            format.parse(value);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    public static boolean checkNatItem(Record r) {

        boolean tmp;
        tmp= autoRain(r.get("time_autorain").toString().trim());
        if(!tmp) {
            log.warn("time_autorain is wrong." +"station is " + r.toString());
            return false;
        }
        // Only national rows carry time_lauto, so checkRegItem has no such step.
        tmp = autoRain(r.get("time_lauto").toString().trim());
        if(!tmp) {
            log.warn("time_lauto is wrong." +"station is " + r.toString());
            return false;
        }
        tmp = startTime(r.get("starttime").toString().trim());
        if(!tmp) {
            log.warn("starttime is wrong." +"station is " + r.toString());
            return false;
        }
        // getInt reads c_ischeck as a number; only 0 and 1 pass.
        tmp = c_ischeck(r.getInt("c_ischeck"));
        if(!tmp) {
            log.warn("c_ischeck is wrong." +"station is " + r.toString());
            return false;
        }
        return true;
    }
    public static boolean checkRegItem(Record r) {
        boolean tmp;
        tmp= autoRain(r.get("time_autorain").toString().trim());
        if(!tmp) {
            log.warn("time_autorain is wrong." +"station is " + r.toString());
            return false;
        }

        tmp = startTime(r.get("starttime").toString().trim());
        if(!tmp) {
            log.warn("starttime is wrong." +"station is " + r.toString());
            return false;
        }
        tmp = c_ischeck(r.getInt("c_ischeck"));
        if(!tmp) {
            log.warn("c_ischeck is wrong." +"station is " + r.toString());
            return false;
        }
        return true;
    }

    public static void check(final String type) {
        // Reads through the IoC-managed Dao named dao_test.
        Dao dao = Assessment.getIoc().get(Dao.class, "dao_test");

        String row_table;
        String fields;
        // Any type other than "nat" is treated as regional.
        if(type.equals("nat")) {
            row_table = "sta_mdos_nat";
            fields = "iiiii,starttime,endtime,provnice,item_t,item_p,item_sealevelp,item_u,item_td,item_e,item_lauto,item_f,item_fauto,item_fmost,item_fmaximum,item_autorain,time_autorain,item_d0,item_d05,item_d10,item_d15,item_d20,item_d40,item_d80,item_d160,item_d320,item_tg,item_v_auto,time_lauto,c_ischeck";
        }else {
            row_table = "sta_mdos_reg";
            fields = "v01000,iiiii,starttime,provnice,item_t,item_p,item_u,item_f,item_fauto,item_fmost,item_fmaximum,item_autorain,time_autorain,c_ischeck";
        }
        // $fields is a Nutz variable filled from vars() below, while the table name is
        // concatenated directly.
        Sql sql = Sqls.create("select $fields from " + row_table);
        sql.vars().set("fields", fields);
        sql.setCallback(new SqlCallback() {
            @Override
            public Object invoke(Connection conn, ResultSet rs, Sql sql) throws SQLException {
                // The boolean results are discarded; a run's only output is the warning logged for
                // each failing row.
                while(rs.next()) {
                    Record r = Record.create(rs);
                    if(type.equals("nat")) {
                        checkNatItem(r);
                    }else {
                        checkRegItem(r);
                    }
                }
                return null;
            }
        });

        dao.execute(sql);
        sql.getList(Record.class);
    }
}
