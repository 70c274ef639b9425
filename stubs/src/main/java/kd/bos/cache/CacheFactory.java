// Stand-in for the host platform's cache factory: in-process caches (kd.bos.stub.Caches) and temp files.
package kd.bos.cache;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return new DistributeSessionlessCache(region);
    }

    public TempFileCache getTempFileCache() {
        return new TempFileCache();
    }
}
