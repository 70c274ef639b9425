/*
 * Mutable bean of one Entity-dimension member as the open APIs exchange it; no field is checked or
 * defaulted, so unset fields stay null.
 */
package kd.epm.eb.cube.api.basedata.entity.member;

import java.util.List;

import kd.epm.eb.cube.api.basedata.entity.PropertyValue;

/**
 * A member of the Entity dimension as the open APIs take it.
 */
public class Entity {

    private String number;
    private String name;
    private String description;
    /**
     * The parent is named by its number, not its id.
     */
    private String parentNumber;
    private List<PropertyValue> propertyValues;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public List<PropertyValue> getPropertyValues() {
        return propertyValues;
    }

    /**
     * The list itself is stored, not a copy, so later changes by the caller show through the
     * getter.
     */
    public void setPropertyValues(List<PropertyValue> propertyValues) {
        this.propertyValues = propertyValues;
    }
}
