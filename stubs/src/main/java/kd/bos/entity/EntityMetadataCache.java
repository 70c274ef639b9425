// Stand-in for the host platform's entity metadata: the type of a mapped entity.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Orm;

public class EntityMetadataCache {
    public static DynamicObjectType getDataEntityType(String entityName) {
        return Orm.entity(entityName).getType();
    }
}
