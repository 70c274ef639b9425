// Stand-in for the host platform's entity type: its name and properties (kd.bos.stub.Orm maps it).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.stub.Orm;

public class DynamicObjectType {
    private final String name;
    private final DataEntityPropertyCollection properties;
    private final Orm.Entity entity;

    public DynamicObjectType(String name, List<? extends IDataEntityProperty> properties, Orm.Entity entity) {
        this.name = name;
        this.properties = new DataEntityPropertyCollection(properties);
        this.entity = entity;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public Orm.Entity getEntity() {
        return entity;
    }
}
