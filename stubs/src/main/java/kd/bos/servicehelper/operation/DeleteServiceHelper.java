// Stand-in for the host platform's deletion of entity objects (kd.bos.stub.Orm).
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Orm;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        return Orm.delete(entityName, filters);
    }
}
