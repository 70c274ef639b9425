/*
 * Describes a custom property of a dimension's members as an immutable value. Its id serves as its
 * key and its dimension number as its foreign key, so property filters can link properties to
 * their dimension. Equality and hashing use the id alone.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;
import java.util.Objects;

import kd.epm.eb.common.model.IBaseData;

/**
 * A custom property of the members of a dimension. Its key is its id; it belongs to the dimension
 * number.
 */
public class CustomProperty implements IBaseData, IPropertyFilter, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String number;
    private final Long dimId;
    private final String dimNumber;

    public CustomProperty(Long id, String number, Long dimId, String dimNumber) {
        this.id = id;
        this.number = number;
        this.dimId = dimId;
        this.dimNumber = dimNumber;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public Long getDimId() {
        return dimId;
    }

    @Override
    public String getKey() {
        return String.valueOf(id);
    }

    @Override
    public String getForeignKey() {
        return dimNumber;
    }

    /**
     * Two properties with the same id are equal even when their number or dimension differs, and
     * two with null ids are equal too.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CustomProperty && Objects.equals(id, ((CustomProperty) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
