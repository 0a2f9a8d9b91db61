/*
 * Per-station, per-element assessment result: how many values were received, right, wrong,
 * suspicious or missing for one data time, plus a free-text details column and a checked flag. The
 * table name is a "${name}" placeholder, so the same class is written to whatever table the caller
 * binds. TimeStampDestination.loading binds it through TableName.run. Item keeps lists of these as
 * its missing, error and suspicious details.
 */
package assessment.bean;

import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

/**
 * "${name}" is resolved from the table name that Nutz has bound for the current call. Without
 * TableName.run around the Dao call, there is no table to resolve to.
 */
@Table("${name}")
public class StationAssessmentResult {
    /**
     * Record identifier stored in C_ID. No value is generated here, so the caller must set it.
     */
    @Column("C_ID")
    String id;
    /**
     * 数据集合的更新时间
     */
    @Column("C_IYMDHMS")
    Date updateTime;

    @Column("iiiii")
    String iiiii;
    @Column("v01000")
    String v01000;
    /*
     * 记录测站各要素异常详情
     */
    @Column("details")
    @ColDefine(type = ColType.VARCHAR, width = 1000)
    String details;

    /**
     * Station code stored in V_NCODE, kept beside iiiii and v01000.
     */
    @Column("V_NCODE")
    String ncode;
    /**
     * 是否查看过数据
     */
    @Column("C_ISCHECK")
    boolean isCheck;
    /**
     * 数据时间
     */
    @Column("C_DATATIME")
    Date dataTime;
    /**
     * 要素代码
     */
    @Column("C_ELECODE")
    String elementCode;
    /**
     * 接收到数据的数量
     */
    @Column("V_RECEIVE")
    int receive;
    /**
     * 正确数量
     */
    @Column("V_RIGHT")
    int right;
    /**
     * 错误数量
     */
    @Column("V_ERR")
    int err;
    /**
     * 可疑数量
     */
    @Column("V_SUSPI")
    int suspi;
    /**
     * 缺测数量
     */
    @Column("V_LACK")
    int lack;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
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

    public int getReceive() {
        return receive;
    }

    public void setReceive(int receive) {
        this.receive = receive;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public int getSuspi() {
        return suspi;
    }

    public void setSuspi(int suspi) {
        this.suspi = suspi;
    }

    public int getLack() {
        return lack;
    }

    public void setLack(int lack) {
        this.lack = lack;
    }

    public String getIiiii() {
        return iiiii;
    }

    public void setIiiii(String iiiii) {
        this.iiiii = iiiii;
    }

    public String getV01000() {
        return v01000;
    }

    public void setV01000(String v01000) {
        this.v01000 = v01000;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

}
