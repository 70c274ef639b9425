/*
 * Hands out parsed template models from two cache layers. getTemplate first checks a per-thread
 * HashMap keyed by model id, account id and a SHA-256 digest of the template text. On a miss it
 * asks a process-wide Guava LoadingCache keyed by the raw text, which parses through
 * TemplateModelJSONUtil, holds up to 128 entries and drops an entry after 10 minutes without
 * access. Callers receive a clone, and the per-thread map lasts until remove() runs on that thread
 * or the thread ends.
 */
package kd.epm.eb.spread.template.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.ShaSignUtils;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;

import org.jetbrains.annotations.NotNull;

public class TemplateCache {

    public static final Log log = LogFactory.getLog(TemplateCache.class);

    protected static LoadingCache<String, ITemplateModel> getTEMPLATES() {
        return TEMPLATES;
    }

    private static final int TEMPLATE_INIT_SIZE = 16;
    private static final long TEMPLATE_MAX_SIZE = 128;
    private static final long TEMPLATE_OVER_TIME = 10L;

    /**
     * This layer is keyed only by the text, so the same text used under different models or
     * accounts shares one parsed instance; only the per-thread key separates them.
     */
    private static final LoadingCache<String, ITemplateModel> TEMPLATES = CacheBuilder.newBuilder()
            .initialCapacity(TEMPLATE_INIT_SIZE)
            .maximumSize(TEMPLATE_MAX_SIZE)
            .expireAfterAccess(TEMPLATE_OVER_TIME, TimeUnit.MINUTES)
            .build(new CacheLoader<String, ITemplateModel>() {
                @Override
                @NotNull
                public ITemplateModel load(@NotNull String templateData) {
                    return parseTemplate(templateData);
                }
            });

    private static final ThreadLocal<Map<String, ITemplateModel>> LOCAL = new ThreadLocal<>();

    protected static ThreadLocal<Map<String, ITemplateModel>> getLocal() {
        return LOCAL;
    }

    /**
     * Drops this thread's whole map; until then its entries stay with the thread.
     */
    public static void remove() {
        getLocal().remove();
    }

    public static ITemplateModel getTemplate(Long modelId, String templateData) {
        if(StringUtils.isEmpty(templateData)) {
            throw new KDBizException("template data is null.");
        }
        LogStats stats = new LogStats("budget-template-log : ");
        try {
            Map<String, ITemplateModel> localTemplates = getLocal().get();
            if (null == localTemplates) {
                localTemplates = new HashMap<>();
                getLocal().set(localTemplates);
            }

            // HashMap.computeIfAbsent stores nothing when loadCache throws, so a failed load is
            // attempted again on the next call.
            ITemplateModel templateModel = localTemplates.computeIfAbsent(getTemplateKey(modelId, templateData), (key) -> loadCache(templateData));
            // Returns a clone rather than the instance held by both cache layers.
            return (ITemplateModel) templateModel.clone();
        }finally {
            // Runs in finally, so the stats are logged even when loading throws.
            stats.addInfo("end-load-template.");
            log.info(stats.toString());
        }
    }

    private static String getTemplateKey(Long modelId, String templateData) {
        return modelId + "." + ModelCacheContext.getAcctId() + "." + ShaSignUtils.getSHA256StrJava1(templateData);
    }

    private static ITemplateModel loadCache(String templateData) {
        try {
            return getTEMPLATES().get(templateData);
        } catch (ExecutionException | UncheckedExecutionException ex) {
            log.error(ex.getMessage(), ex);
            throw new KDBizException(ex.getMessage());
        }
    }

    private static ITemplateModel parseTemplate(String templateData){
        return TemplateModelJSONUtil.$parseITemplateModel(templateData);
    }

}
