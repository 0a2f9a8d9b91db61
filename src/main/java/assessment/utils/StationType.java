/*
 * Names the two station kinds, national and regional, and maps each to its database tables, field
 * lists and element count. StationTypeDetail holds one static lookup per property. Each lookup
 * tests Nat first, then Reg, and otherwise falls back to an empty string or zero.
 */
package assessment.utils;

public enum  StationType {
    Nat,
    Reg;

    /**
     * Raw element tables per type; tableName picks between them, and historyTableName picks
     * between the two history tables below.
     */
    public static final String REG_TABLENAME = "rdb_insert.rrwst_ele_99";
    public static final String NAT_TABLENAME = "rdb_insert.rnwst_ele_99";
    public static final String REG_HISTORY_TABLENAME = "rdb_insert.irwst_ele";
    public static final String NAT_HISTORY_TABLENAME = "rdb_insert.inwst_ele";
    /**
     * Hourly, daily and detail assessment tables, selected by assessHourlyTablename,
     * assessTableName and assessDetailTablename.
     */
    public static final String REG_ASSESS_HOURLY_TABLENAME = "ASSESS_REG_STA_HOUR";
    public static final String NAT_ASSESS_HOURLY_TABLENAME = "ASSESS_NAT_STA_HOUR";
    public static final String REG_ASSESS_TABLENAME = "ASSESS_REG_STA_DAY";
    public static final String NAT_ASSESS_TABLENAME = "ASSESS_NAT_STA_DAY";
    public static final String REG_ASSESS_DETAIL_TABLENAME = "ASSESS_REG_DETAIL";
    public static final String NAT_ASSESS_DETAIL_TABLENAME = "ASSESS_NAT_DETAIL";

    public static class StationTypeDetail {
        public static String assessHourlyTablename(StationType type){
            // equals is called on the constant, so a null type reaches the final branch and
            // returns an empty string instead of throwing.
            if(Nat.equals(type)){
                return NAT_ASSESS_HOURLY_TABLENAME;
            }else if (Reg.equals(type)){
                return REG_ASSESS_HOURLY_TABLENAME;
            }else{
                return "";
            }
        }

        public static String assessDetailTablename(StationType type){
            if(Nat.equals(type)){
                return NAT_ASSESS_DETAIL_TABLENAME;
            }else if (Reg.equals(type)){
                return REG_ASSESS_DETAIL_TABLENAME;
            }else{
                return "";
            }
        }

        public static String assessTableName(StationType type){
            if(Nat.equals(type)){
                return NAT_ASSESS_TABLENAME;
            }else if(Reg.equals(type)){
                return REG_ASSESS_TABLENAME;
            }else{
                return "";
            }
        }

        public static String historyTableName(StationType type){
            if(Nat.equals(type)){
                return NAT_HISTORY_TABLENAME;
            }else if(Reg.equals(type)){
                return REG_HISTORY_TABLENAME;
            }else{
                return "";
            }
        }
        public static String tableName(StationType type) {
            if (Nat.equals(type)) {
                return NAT_TABLENAME;
            }else if(Reg.equals(type)){
                return REG_TABLENAME;
            }else{
                return "";
            }
        }

        /**
         * Regional stations have 5 categories, the five results RegEleStatic builds; national ones
         * have 8, the number of Element constants.
         */
        public static int elementCount(StationType type){
            if(Nat.equals(type)){
                return 8;
            }else if(Reg.equals(type)) {
                return 5;
            }else {
                return 0;
            }
        }

        /**
         * Comma-separated select lists; the regional list starts with the v01000 code column,
         * while the national list identifies stations by iiiii.
         */
        public static String fields(StationType type){
            if(Nat.equals(type)){
                return "iiiii,starttime,endtime,provnice,item_t,item_p,item_sealevelp,item_u,item_td,item_e,item_lauto,item_f,item_fauto,item_fmost,item_fmaximum,item_autorain,time_autorain,item_d0,item_d05,item_d10,item_d15,item_d20,item_d40,item_d80,item_d160,item_d320,item_tg,item_v_auto,time_lauto,c_ischeck";
            }else if(Reg.equals(type)){
                return "v01000,iiiii,provnice,item_t,item_p,item_u,item_f,item_fauto,item_fmost,item_fmaximum,item_autorain,time_autorain,c_ischeck";
            }else{
                return "";
            }
        }

        /**
         * Column holding the station code: regional tables keep it in v01000, national tables in
         * iiiii.
         */
        public static String v01000Field(StationType type){
            if(Nat.equals(type)){
                return "iiiii";
            }else if(Reg.equals(type)){
                return "v01000";
            }else{
                return "";
            }
        }

        /**
         * Station information tables, the same names TableInfoChecker.check queries.
         */
        public static String stationInfoTable(StationType type){
            if(Nat.equals(type)){
                return "sta_mdos_nat";
            }else if(Reg.equals(type)){
                return "sta_mdos_reg";
            }else{
                return "";
            }
        }
    }

}
