/*
 * Converts a fixed-template model to and from text through the mapper that ObjectMapperCache
 * returns for ITemplateModel.class, turning any IOException into a KDBizException.
 */
package kd.epm.eb.spread.template.afix.serializer;

import java.io.IOException;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.ebcommon.common.util.ThrowableHelper;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.utils.ObjectMapperCache;

public class FixtemplateSerializerUtil {

    private static final Log log = LogFactory.getLog(FixtemplateSerializerUtil.class);

    /**
     * Always binds to the concrete FixTemplateModel. On failure it logs a fixed message and then
     * the exception, and throws a localized message whose %1 is filled with the exception text.
     */
    public static ITemplateModel read(String serial) {
        try {
            return ObjectMapperCache.getObjectMapper(ITemplateModel.class)
                    .readValue(serial, FixTemplateModel.class);
        } catch (IOException e) {
            log.error("FixTemplateModel反序列化失败。");
            log.error(e);
            throw new KDBizException(ResManager.loadResFormat("FixTemplateModel反序列化失败。%1", "FixtemplateSerializerUtil_0", "epm-eb-spread",
                ThrowableHelper.toString(e)));
        }
    }

    /**
     * Uses the same mapper as read, so the text it produces goes back through read with the same
     * settings.
     */
    public static String toJson(ITemplateModel templateModel) {
        try {
            return ObjectMapperCache.getObjectMapper(ITemplateModel.class).writeValueAsString(templateModel);
        } catch (IOException e) {
            log.error("FixTemplateModel序列化失败。");
            log.error(e);
            throw new KDBizException(
                ResManager.loadResFormat("FixTemplateModel序列化失败。%1", "FixtemplateSerializerUtil_1", "epm-eb-spread",ThrowableHelper.toString(e)));
        }
    }

}
