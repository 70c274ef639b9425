package kd.epm.eb.common.entity.property;

import java.io.Serializable;

import kd.epm.eb.common.model.IBaseData;

/**
 * A value of a custom property. Its key is its id; it belongs to the key of its property.
 */
public class CustomPropertyValue implements IBaseData, IPropertyFilter, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no equals here, so values compare by identity, unlike CustomProperty.
     */
    private final Long id;
    private final String number;
    private final CustomProperty prop;

    public CustomPropertyValue(Long id, String number, CustomProperty prop) {
        this.id = id;
        this.number = number;
        this.prop = prop;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public CustomProperty getProp() {
        return prop;
    }

    /**
     * The property number and the value number, joined with "!".
     */
    public String getLongNumber() {
        // Example: property "Color" with value "Red" gives "Color!Red". A null prop throws
        // NullPointerException.
        return prop.getNumber() + "!" + number;
    }

    @Override
    public String getKey() {
        return String.valueOf(id);
    }

    @Override
    public String getForeignKey() {
        // This is the property id as text, not the property number.
        return prop.getKey();
    }
}
