package assessment.bean;

import org.nutz.dao.entity.annotation.Column;

/**
 * Item counters for one station, stored in the "station" column, with its province and check
 * flag where the query selects them.
 */
public class StationItem extends Item {
    @Column
    private String station;
    @Column
    private String province;
    @Column("C_ISCHECK")
    private boolean isCheck;

    public String getStation() {
        return this.station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getProvince() {
        return this.province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public boolean isCheck() {
        return this.isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

}
