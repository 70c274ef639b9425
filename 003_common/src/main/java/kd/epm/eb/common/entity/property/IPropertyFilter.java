package kd.epm.eb.common.entity.property;

/**
 * Property data with its own key and the key of what it belongs to (its foreign key).
 */
public interface IPropertyFilter {

    /**
     * For a property, getForeignKey gives the dimension number; for a value, the key of its
     * property.
     */
    String getKey();

    String getForeignKey();
}
