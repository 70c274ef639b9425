/*
 * Describes one custom property: its fixed id, name and number, a settable sequence and must-input
 * flag, and its values as PropertyMemObj entries. The value list is created empty and filled by
 * callers through getPropertyValueEntries, which hands out the live list.
 */
package kd.epm.eb.common.dimension.property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A custom property of a dimension with its values.
 */
public class PropertyObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final String number;
    /**
     * dseq starts at 0 and addMustInput at false until their setters are called.
     */
    private int dseq;
    private boolean addMustInput;
    /**
     * The reference is final, but callers change the contents in place.
     */
    private final List<PropertyMemObj> propertyValueEntries = new ArrayList<>();

    public PropertyObj(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getDseq() {
        return dseq;
    }

    public void setDseq(int dseq) {
        this.dseq = dseq;
    }

    /**
     * Whether a value must be given when a member is added.
     */
    public boolean isAddMustInput() {
        return addMustInput;
    }

    public void setAddMustInput(boolean addMustInput) {
        this.addMustInput = addMustInput;
    }

    public List<PropertyMemObj> getPropertyValueEntries() {
        return propertyValueEntries;
    }
}
