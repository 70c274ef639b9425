// Stand-in for the host platform's page cache: kept by page id, so every instance for one page
// sees the same values.
package kd.bos.mvc.cache;

import java.util.Map;

import kd.bos.form.IPageCache;
import kd.bos.stub.Caches;

public class PageCache implements IPageCache {
    private final Map<String, Object> values;

    public PageCache(String pageId) {
        values = Caches.region("page." + pageId);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String get(String key) {
        return (String) values.get(key);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
