// Stand-in for the host platform's loading of whole entity objects (kd.bos.stub.Orm). The
// selectors are not needed: objects come with every property, references load when read. The
// "FromCache" forms read the database as the others do.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Orm;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return Orm.newObject(Orm.entity(entityName));
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Orm.loadById(Orm.entity(entityName), pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectors) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(String entityName, String selectors, QFilter[] filters) {
        List<DynamicObject> all = Orm.load(entityName, filters, null);
        return all.isEmpty() ? null : all.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectors) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectors, QFilter[] filters) {
        return loadSingle(entityName, selectors, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    /** The objects of those ids that exist, in that order. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject o = Orm.loadById(type.getEntity(), pk);
            if (o != null) {
                found.add(o);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectors, QFilter[] filters) {
        return Orm.load(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectors, QFilter[] filters, String orderBy) {
        return Orm.load(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** The first top objects in that order (all of them when top is negative). */
    public static DynamicObject[] load(String entityName, String selectors, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> all = Orm.load(entityName, filters, orderBy);
        return all.subList(0, top < 0 ? all.size() : Math.min(top, all.size())).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectors, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject o : Orm.load(entityName, filters, null)) {
            map.put(o.getPkValue(), o);
        }
        return map;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters);
    }
}
