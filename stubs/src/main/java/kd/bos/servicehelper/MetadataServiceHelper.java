// Stand-in for the host platform's metadata service: the type of a mapped entity (kd.bos.stub.Orm).
package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Orm;

public class MetadataServiceHelper {
    public static DynamicObjectType getDataEntityType(String entityName) {
        return Orm.entity(entityName).getType();
    }
}
