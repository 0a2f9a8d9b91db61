package assessment.bean;

/**
 * The details JSON of one result: the element codes found lacking, wrong, suspicious or right.
 * Each array starts empty, so a JSON text that names only some of them leaves the others empty.
 */
public class Detail {
    private String[] lack = new String[0];
    private String[] err = new String[0];
    private String[] suspi = new String[0];
    private String[] right = new String[0];

    public String[] getLack() {
        return lack;
    }

    public void setLack(String[] lack) {
        this.lack = lack;
    }

    public String[] getErr() {
        return err;
    }

    public void setErr(String[] err) {
        this.err = err;
    }

    public String[] getSuspi() {
        return suspi;
    }

    public void setSuspi(String[] suspi) {
        this.suspi = suspi;
    }

    public String[] getRight() {
        return right;
    }

    public void setRight(String[] right) {
        this.right = right;
    }
}
