package assessment.bean;

import java.util.List;

/**
 * The hourly count of one hour: its counters per province and per element.
 */
public class HourlyCountItem {
    private List<ProvinceItem> province;
    private List<ElementItem> element;

    public List<ProvinceItem> getProvince() {
        return province;
    }

    public void setProvince(List<ProvinceItem> province) {
        this.province = province;
    }

    public List<ElementItem> getElement() {
        return element;
    }

    public void setElement(List<ElementItem> element) {
        this.element = element;
    }
}
