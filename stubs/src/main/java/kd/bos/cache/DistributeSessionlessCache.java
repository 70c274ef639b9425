// Stand-in for the host platform's shared cache: one in-process map per region.
package kd.bos.cache;

import java.util.Map;

import kd.bos.stub.Caches;

public class DistributeSessionlessCache {
    private final Map<String, Object> map;

    DistributeSessionlessCache(String region) {
        this.map = Caches.region(region);
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public void removeAll() {
        map.clear();
    }
}
