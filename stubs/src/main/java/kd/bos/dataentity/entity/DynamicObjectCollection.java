// Stand-in for the host platform's collection of entity objects (entry rows, query results).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType type;
    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Adds and returns a new row of the collection's type. */
    public DynamicObject addNew() {
        DynamicObject row = type != null && type.getEntity() != null
                ? kd.bos.stub.Orm.newObject(type.getEntity()) : new DynamicObject(type);
        add(row);
        return row;
    }
}
