/*
 * Base set of assessment tallies for one group: how many records were received, right, missing,
 * suspicious, in error or changed, plus the data time and sizes. ElementItem and ProvinceItem
 * extend it with a grouping column. The counts map to columns through Nutz annotations. The three
 * detail lists hold per-station StationAssessmentResult rows for missing, error and suspicious
 * cases.
 */
package assessment.bean;

import java.util.Date;
import java.util.List;

import org.nutz.dao.entity.annotation.Column;

public class Item {
    /**
     * Stored in the column "size_" rather than under the field name.
     */
    @Column("size_")
    private int size;
    @Column
    private int dataSize;
    @Column
    private Date dataTime;
    @Column()
    private int receive;
    /**
     * Stored in the column "right_" rather than under the field name.
     */
    @Column("right_")
    private int right;
    @Column()
    private int lack;
    @Column()
    private int suspi;
    @Column()
    private int err;
    @Column()
    private int change;

    private List<StationAssessmentResult> lack_detail;
    private List<StationAssessmentResult> err_detail;
    private List<StationAssessmentResult> suspi_detail;


    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }



    public int getLack() {
        return lack;
    }

    public void setLack(int lack) {
        this.lack = lack;
    }

    public int getSuspi() {
        return suspi;
    }

    public void setSuspi(int suspi) {
        this.suspi = suspi;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public List<StationAssessmentResult> getLack_detail() {
        return lack_detail;
    }

    public void setLack_detail(List<StationAssessmentResult> lack_detail) {
        this.lack_detail = lack_detail;
    }

    public List<StationAssessmentResult> getErr_detail() {
        return err_detail;
    }

    public void setErr_detail(List<StationAssessmentResult> err_detail) {
        this.err_detail = err_detail;
    }

    public List<StationAssessmentResult> getSuspi_detail() {
        return suspi_detail;
    }

    public void setSuspi_detail(List<StationAssessmentResult> suspi_detail) {
        this.suspi_detail = suspi_detail;
    }

    public Date getDataTime() {
        return dataTime;
    }

    public void setDataTime(Date dataTime) {
        this.dataTime = dataTime;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getReceive() {
        return receive;
    }

    public void setReceive(int receive) {
        this.receive = receive;
    }
}
