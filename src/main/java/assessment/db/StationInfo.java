/*
 * Process-wide cache of station metadata, keyed first by the start of a day and then by station
 * number. Entries are filled on demand from the national table sta_mdos_nat or the regional table
 * sta_mdos_reg, through the Dao named "dao_test" in Assessment's container.
 * getInfoByTimeStampStation checks the cache. On a miss it calls fetchInfo, which tries the
 * regional table and then the national one when no type is given. fetchInfoByType then takes the
 * latest row whose STARTTIME is on or before that day. Lookups that find nothing are cached as
 * empty maps.
 */
package assessment.db;

import assessment.Assessment;
import assessment.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;

/**
 * Outer key: the start of a day. Inner key: the station number. Value: the column map of the row
 * in effect that day.
 */
public class StationInfo extends ConcurrentHashMap<Date, ConcurrentHashMap<String, Map<String, Object>>> {
    private static final long serialVersionUID = 6651880551243211610L;
    /**
     * Single instance; the constructor is private, and getInstance returns this same object.
     */
    public static StationInfo stationInfo = new StationInfo();

    /**
     * Column lists spliced into the select through the $fields variable. The national list is
     * longer and omits v01000.
     */
    public final static String NAT_FIELDS = "iiiii,starttime,endtime,provnice,item_t,item_p,item_sealevelp,item_u,item_td,item_e,item_lauto,"
            + "item_f,item_fauto,item_fmost,item_fmaximum,item_autorain,time_autorain,item_d0,item_d05,item_d10,item_d15,item_d20,"
            + "item_d40,item_d80,item_d160,item_d320,item_tg,item_v_auto,time_lauto,c_ischeck";
    public final static String REG_FIELDS = "v01000,iiiii,provnice,item_t,item_p,item_u,item_f,item_fauto,item_fmost,item_fmaximum,item_autorain,"
            + "time_autorain,c_ischeck";

    public static final String NAT_STATION_TABLE = "sta_mdos_nat";
    public static final String REG_STATION_TABLE = "sta_mdos_reg";
    public static final String NAT_STATION_V01000 = "iiiii";
    public static final String REG_STATION_V01000 = "v01000";

    private StationInfo() {
    }

    /**
     * Every caller shares one cache through this instance.
     */
    public static StationInfo getInstance() {
        return stationInfo;
    }

    /**
     * 从缓存中获取测站信息，缓存里面没有，就去国家站或者区域站信息表里查询
     * 
     * @param stationNum，必须是实际发生变更的那天的测站编号
     */
    public Map<String, Object> getInfoByTimeStampStation(String stationNum) {
        // Uses the current time. The key is cut to the start of the day later, so every call on
        // the same day hits the same entry.
        Calendar c = Calendar.getInstance();
        return getInfoByTimeStampStation(c.getTime(), stationNum,null);
    }

    /**
     * 从缓存中获取测站信息，缓存里面没有，就去国家站或者区域站信息表里查询
     * 
     * @param stationNum，必须是实际发生变更的那天的测站编号
     * @param type nat/reg
     */
    public Map<String, Object> getInfoByTimeStampStation(Date timeStamp, String stationNum, String type) {

        // Cuts the time to the start of the day, so 09:00 and 14:30 on the same day share one
        // cache key.
        Date timeStampKey = Utils.getStartOfDay(timeStamp);

        if (this.containsKey(timeStampKey)) {
            // A station cached as an empty map also counts as a hit. Callers therefore get an
            // empty map, never null, for an unknown station.
            if (this.get(timeStampKey).containsKey(stationNum)) {
                return this.get(timeStampKey).get(stationNum);

            } else {
                // 此次查询会将测站编号为key的 map 记录放入缓存。
                Map<String, Object> record = fetchInfo(timeStampKey, stationNum,type);
                // The empty map is cached, so a station missing on the first lookup stays missing
                // for that day for the rest of the run.
                if (record == null) {
                    // 如果没有记录，放一个空map
                    record = new HashMap<>();

                }
                this.get(timeStampKey).put(stationNum, record);
                return record;
            }

        } else {
            // 此次查询会将包含以时间为key的map的 map 记录放入缓存。
            Map<String, Object> record = fetchInfo(timeStamp, stationNum,type);

            ConcurrentHashMap<String, Map<String, Object>> map = new ConcurrentHashMap<>();
            if (record == null) {
                // 如果没有记录，放一个空map
                record = new HashMap<>();

            }
            map.put(stationNum, record);
            this.put(timeStampKey, map);
            return record;

        }

    }

    /**
     * @param type nat:国家站，reg:区域站，null:先查区域站再查国家站
     */
    public Map<String, Object> fetchInfo(Date timeStamp, String stationNum, String type) {
        // A given type queries only that table. Null tries the regional table first and then the
        // national one, and the "type" entry in the result shows which one matched.
        if(type!=null){
            return fetchInfoByType(timeStamp, stationNum, type);
        }else{
            Map<String, Object> record = fetchInfoByType(timeStamp, stationNum, "reg");
            if (record == null) {
                record = fetchInfoByType(timeStamp, stationNum, "nat");
            }
            return record;
        }
        
    }

    /**
     * @param type nat:国家站，其他:区域站
     */
    public Map<String, Object> fetchInfoByType(Date timeStamp, String stationNum, String type) {
        // Looked up from the IoC container on each call, not held in a field.
        Dao dao = Assessment.getIoc().get(Dao.class, "dao_test");

        DateFormat format = new SimpleDateFormat("yyyyMMdd");

        // Any type other than "nat" selects the regional table and field list.
        String row_table = "";
        // 有变更的，按照starttime取出此时间点的记录。
        String fields = "";
        if (type.equals("nat")) {
            row_table = StationInfo.NAT_STATION_TABLE;
            fields = StationInfo.NAT_FIELDS;

        } else {
            row_table = StationInfo.REG_STATION_TABLE;
            //转换6位区站号成5位
            stationNum = Utils.stationCodeConvert6to5(stationNum);
            fields = StationInfo.REG_FIELDS;

        }

        // order by starttime desc,取最近的一条。
        Sql sql = Sqls.create(new StringBuilder("select $fields from ").append(row_table).append(" row_table ")
                .append("where IIIII = '$station' and STARTTIME <= $start order by STARTTIME desc").toString());
        // $-variables are pasted in as text. The station value is escaped and placed inside
        // quotes; the date is compared unquoted as eight digits (year, month, day).
        sql.vars().set("fields", fields);
        sql.vars().set("station", Sqls.escapeSqlFieldValue(stationNum));
        sql.vars().set("start", format.format(timeStamp));

        // The records callback makes the result a list of Record, which is a Map, so a row can be
        // returned and cached as is.
        sql.setCallback(Sqls.callback.records());
        dao.execute(sql);
        List<Record> list = sql.getList(Record.class);

        // The rows are ordered by STARTTIME descending, so the first row is the latest version
        // that started on or before the requested day.
        if (!list.isEmpty()) {
            Map<String, Object> info = list.get(0);
            // Tags the row with the type string that was queried, for example "reg" or "nat".
            info.put("type", type);
            return info;
        }
        // No row in this table. fetchInfo may then try the national table, and
        // getInfoByTimeStampStation caches an empty map.
        return null;
    }

}
