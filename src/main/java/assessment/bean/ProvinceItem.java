/*
 * Item tallies with an extra province column that names the group the counts belong to.
 */
package assessment.bean;

import org.nutz.dao.entity.annotation.Column;

public class ProvinceItem extends Item {
    @Column
    String province;

    public String getProvince() {
        return this.province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

}
