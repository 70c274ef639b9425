/*
 * Extends IBaseEntry with accessors for scope, leaf flag, property values, type, long number and
 * display number.
 */
package kd.epm.eb.spread.template.dimension;

import java.util.List;

import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyValueEntry;

public interface IDimensionMember extends IBaseEntry{

    void setScope(int scope);

    int getScope();

    /**
     * Setter and getter names differ here: setLeaf pairs with getIsLeaf.
     */
    void setLeaf(boolean isLeaf);

    boolean getIsLeaf();

    List<PropertyValueEntry> getPropertyValueEntries();

    void setPropertyValueEntries(List<PropertyValueEntry> propertyValueEntries);


    String getType();

    String getLongNumber();

    void setLongNumber(String longNumber);


    /**
     * 成员显示编码
     */
    String getShowNumber();

    void setShowNumber(String showNumber);

}
