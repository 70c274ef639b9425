/*
 * A mutable bean implementing IDimensionMember with plain getters and setters. Scope starts at
 * RangeEnum.ONLY's index and isLeaf at false unless a constructor sets them. Each constructor with
 * arguments sets id, name, number and scope plus at most one of isLeaf or showNumber, leaving long
 * number, type, use and simple name null.
 */
package kd.epm.eb.spread.template.dimension;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyValueEntry;

public class DefaultDimMember implements IDimensionMember {

    private Long id;
    private String name;
    private String number;
    private String longNumber;
    private String simpleName;
    private String showNumber;
    private int scope = RangeEnum.ONLY.getIndex();

    /**
     * Stays null until getPropertyValueEntries first reads it.
     */
    private List<PropertyValueEntry> propertyValueEntries = null;

    private boolean isLeaf = false;
    private String use;

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    private String type;

    /**
     * Keeps every default: null id and texts, ONLY scope, not a leaf.
     */
    public DefaultDimMember() {
    }

    public DefaultDimMember(Long id, String name, String number, int scope) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.scope = scope;
    }

    public DefaultDimMember(Long id, String name, String number, int scope, boolean isLeaf) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.scope = scope;
        this.isLeaf = isLeaf;
    }

    public DefaultDimMember(Long id, String name, String number, int scope, String showNumber) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.scope = scope;
        this.showNumber = showNumber;
    }

    @Override
    public void setScope(int scopeType) {
        this.scope = scopeType;
    }

    @Override
    public int getScope() {
        return scope;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String getShowNumber() {
        return showNumber;
    }

    @Override
    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }

    @Override
    public List<PropertyValueEntry> getPropertyValueEntries() {
        // The check runs on every call, so the getter never returns null, even after
        // setPropertyValueEntries(null); the list it creates is kept, and later additions go into
        // it.
        if (propertyValueEntries == null) {
            propertyValueEntries = new ArrayList<>();
        }
        return propertyValueEntries;
    }

    @Override
    public void setPropertyValueEntries(List<PropertyValueEntry> propertyValueEntries) {
        // Keeps the caller's list reference itself, not a copy of it.
        this.propertyValueEntries = propertyValueEntries;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    @Override
    public void setLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    @Override
    public boolean getIsLeaf() {
        return isLeaf;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * No constructor assigns type, so it stays null until this setter runs.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    @Override
    public String getLongNumber() {
        return this.longNumber;
    }
}
