// Stand-in for the host platform's saving of entity objects (kd.bos.stub.Orm).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Orm;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            Orm.save(objects[i]);
            ids[i] = objects[i].getPkValue();
        }
        return ids;
    }

    public static void update(DynamicObject object) {
        Orm.save(object);
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }
}
