/*
 * Item tallies with an extra element column that names the group the counts belong to.
 */
package assessment.bean;

import org.nutz.dao.entity.annotation.Column;

public class ElementItem extends Item {
    @Column
    private String element;

    public String getElement() {
        return this.element;
    }

    public void setElement(String element) {
        this.element = element;
    }

}
