/*
 * Eight element categories; name() yields the code such as PRCP, while toString returns the
 * Chinese display name.
 */
package assessment.utils;

public enum Element {
    PRCP("降水"),
    TEMP("温度"),
    PRSR("气压"),
    WIND("风"),
    HMDT("湿度"),
    GRTM("地温"),
    VISA("能见度"),
    EVAP("蒸发");
    private String ename;

    Element(String ename){ this.ename = ename;}

    @Override
    public String toString(){
        return this.ename;
    }
}
