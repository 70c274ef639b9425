package kd.epm.eb.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

/**
 * The model caches of each account, created on first request.
 */
public class ModelCacheContext {

    /**
     * Keyed by account id and model id joined with ".", e.g. account "a1" and model 5 give "a1.5",
     * so equal model ids in different accounts get separate helpers.
     */
    private static final Map<String, IModelCacheHelper> CACHES = new ConcurrentHashMap<>();

    private static String key(Long modelId) {
        return RequestContext.get().getAccountId() + "." + modelId;
    }

    /**
     * The account of the current request, whose caches are used.
     */
    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }

    public static IModelCacheHelper getOrCreate(Long modelId) {
        // The helper is built at most once per key; when its constructor throws, nothing is stored
        // and the next call tries again.
        return CACHES.computeIfAbsent(key(modelId), k -> new ModelCacheHelper(modelId));
    }

    public static void removeModel(Long modelId) {
        CACHES.remove(key(modelId));
    }

    public static void removeAllModel() {
        // Clears the caches of every account, not only the current one.
        CACHES.clear();
    }
}
