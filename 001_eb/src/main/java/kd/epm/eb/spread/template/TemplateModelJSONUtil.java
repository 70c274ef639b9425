package kd.epm.eb.spread.template;

import kd.epm.eb.spread.template.afix.serializer.FixtemplateSerializerUtil;

public class TemplateModelJSONUtil {

    /**
     * Parses template JSON; the templates are fixed (multi-area) templates.
     */
    public static ITemplateModel $parseITemplateModel(String json) {
        // Reading is left to FixtemplateSerializerUtil, the same reader FixTemplateModel.clone
        // uses.
        return FixtemplateSerializerUtil.read(json);
    }
}
