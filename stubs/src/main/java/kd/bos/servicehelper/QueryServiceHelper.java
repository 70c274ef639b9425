// Stand-in for the host platform's read-only ORM queries (kd.bos.stub.Orm).
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Orm;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entityName, String fields, QFilter[] filters, String orderBy) {
        // algoKey is ignored in this stub, while in the platform it names the DataSet that the
        // query builds.
        return Orm.queryDataSet(entityName, fields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        return Orm.query(entityName, fields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters, String orderBy) {
        return Orm.query(entityName, fields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = Orm.query(entityName, fields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Orm.ids(entityName, filters, null).isEmpty();
    }

    public static boolean exists(String entityName, Object pk) {
        return exists(entityName, new QFilter("id", "=", pk).toArray());
    }
}
