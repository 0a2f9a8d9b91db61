/*
 * Narrow per-station view of element data: station identifiers, data time, element code, details
 * text and the checked flag. It has no counts. Like StationAssessmentResult, it uses a "${name}"
 * table placeholder, so the physical table is chosen by whatever name the caller binds.
 */
package assessment.bean;

import java.util.Date;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

/**
 * the assess station result entity.
 *
 */
@Table("${name}")
public class StationDetail {
    @Column("V01000")
    String v01000;
    @Column("iiiii")
    String iiiii;
    /**
     * Same station-code field as V_NCODE in the other entities, written here in lower case.
     */
    @Column("v_ncode")
    String ncode;
    @Column("C_ISCHECK")
    boolean isCheck;

    @Column("C_DATATIME")
    Date dataTime;
    @Column("C_ELECODE")
    String elementCode;
    @Column("DETAILS")
    String details;


    public String getV01000() {
        return v01000;
    }

    public void setV01000(String v01000) {
        this.v01000 = v01000;
    }

    public String getIiiii() {
        return iiiii;
    }

    public void setIiiii(String iiiii) {
        this.iiiii = iiiii;
    }

    public Date getDataTime() {
        return dataTime;
    }

    public void setDataTime(Date dataTime) {
        this.dataTime = dataTime;
    }

    public String getElementCode() {
        return elementCode;
    }

    public void setElementCode(String elementCode) {
        this.elementCode = elementCode;
    }



    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getNcode() {
        return ncode;
    }

    public void setNcode(String ncode) {
        this.ncode = ncode;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
