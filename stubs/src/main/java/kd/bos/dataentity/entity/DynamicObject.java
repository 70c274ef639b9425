// Stand-in for the host platform's entity object: property values by name. A reference holds the
// id until it is read, then the referred object; "a.b" reads through references, "a_id" gives the
// id of reference a.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Orm;
import kd.bos.stub.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(Locale.ROOT), value);
    }

    /** Whether the property was given a value (loaded or set); an update writes only those. */
    public boolean isSet(String name) {
        return values.containsKey(name.toLowerCase(Locale.ROOT));
    }

    public Object get(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        IDataEntityProperty prop = type == null ? null : type.getProperty(name);
        if (values.containsKey(key) || prop != null) {
            Object v = values.get(key);
            if (prop instanceof Orm.Prop && ((Orm.Prop) prop).getRefEntity() != null && v != null && !(v instanceof DynamicObject)) {
                Long id = Values.toLong(v);
                v = id == null || id == 0L ? null : Orm.loadById(Orm.entity(((Orm.Prop) prop).getRefEntity()), id);
                values.put(key, v);
            }
            return v;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (key.endsWith("_id")) {
            String ref = name.substring(0, name.length() - 3);
            if (type != null && type.getProperty(ref) != null) {
                Object v = values.get(ref.toLowerCase(Locale.ROOT));
                return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
        }
        throw new IllegalArgumentException("property " + name + " does not exist in " + (type == null ? "object" : type.getName()));
    }

    /** A value as stored: the id of a reference that is not read yet, without loading it. */
    private Object value(String name) {
        Object v = values.get(name.toLowerCase(Locale.ROOT));
        return v != null ? v : get(name);
    }

    public long getLong(String name) {
        Long v = Values.toLong(value(name));
        return v == null ? 0L : v;
    }

    public int getInt(String name) {
        Integer v = Values.toInt(value(name));
        return v == null ? 0 : v;
    }

    public String getString(String name) {
        return Values.toStr(value(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBool(value(name));
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal v = Values.toDecimal(value(name));
        return v == null ? BigDecimal.ZERO : v;
    }

    public Date getDate(String name) {
        return Values.toDate(value(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        IDataEntityProperty prop = type == null ? null : type.getProperty(name);
        if (v == null && prop instanceof Orm.Prop && ((Orm.Prop) prop).getEntryType() != null) {
            // a new object gets its entry collection on first use
            v = new DynamicObjectCollection(((Orm.Prop) prop).getEntryType());
            values.put(name.toLowerCase(Locale.ROOT), v);
        }
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : new DynamicObjectCollection();
    }

    @Override
    public String toString() {
        return (type == null ? "object" : type.getName()) + values;
    }
}
