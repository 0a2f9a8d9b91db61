/*
 * Entity for one abnormal value, mapped to the fixed table ASSESS_STA_abnormal. Each row ties a
 * station, known by v01000 and iiiii, to an element code, a data time and the coded values. It
 * also holds a record update time, a station type and a flag telling whether the row has been
 * checked.
 */
package assessment.bean;

import java.util.Date;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

/**
 * the assess station abnomal result entity.
 *
 */
@Table("ASSESS_STA_abnormal")
public class StationAbnomal {
	/**
	 * In StationInfo, regional station tables are keyed by v01000 and national ones by iiiii, so a
	 * row may need either to find its station.
	 */
	@Column("V01000")
	String v01000;
	@Column("iiiii")
	String iiiii;
	@Column("V_NCODE")
	String ncode;
	/**
	 * Update time of the record (C_IYMDHMS), kept apart from the observation time in dataTime.
	 */
	@Column("C_IYMDHMS")
	Date updateTime;
	@Column("C_DATATIME")
	Date dataTime;
	@Column("C_ELECODE")
	String elementCode;
	/**
	 * The flag code and the value code are both stored as strings, columns F_CODE and V_CODE.
	 */
	@Column("F_CODE")
	String fCode;
	@Column("V_CODE")
	String value;
	/**
	 * 测站类型，区域站或者国家站
	 */
	@Column("type")
	String type;
	/**
	 * The getter is isCheck() and the setter is setCheck(), the usual bean naming for a boolean.
	 */
	@Column("C_ISCHECK")
	boolean isCheck;

	public String getElementCode() {
		return elementCode;
	}

	public void setElementCode(String elementCode) {
		this.elementCode = elementCode;
	}

	public String getfCode() {
		return fCode;
	}

	public void setfCode(String fCode) {
		this.fCode = fCode;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Date getDataTime() {
		return dataTime;
	}

	public void setDataTime(Date dataTime) {
		this.dataTime = dataTime;
	}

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

	public String getNcode() {
		return ncode;
	}

	public void setNcode(String ncode) {
		this.ncode = ncode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
