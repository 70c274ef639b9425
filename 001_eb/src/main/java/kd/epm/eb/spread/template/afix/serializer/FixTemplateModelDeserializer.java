package kd.epm.eb.spread.template.afix.serializer;

import static kd.epm.eb.spread.template.afix.serializer.FixTemplateSerializerConstant.*;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.template.viewpointdim.ViewPointDimensionEntry;

/**
 * Reads a fixed template. The base info and each area's range are required; the lists may be
 * left out.
 */
public class FixTemplateModelDeserializer extends JsonDeserializer<FixTemplateModel> {

    @Override
    public FixTemplateModel deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        JsonNode node = parser.getCodec().readTree(parser);
        JsonNode base = node.get(TEMPLATEBASEINFO);
        if (base == null || !base.isObject()) {
            throw JsonMappingException.from(parser, "template without " + TEMPLATEBASEINFO);
        }
        FixTemplateModel template = new FixTemplateModel();
        template.setId(longOf(base.get(TEMPLATEID)));
        template.setNumber(textOf(base.get(NUMBER)));
        template.setName(textOf(base.get(NAME)));
        Long modelId = longOf(base.get(MODEL_ID));
        template.setModelobj(modelId == null ? null : new BaseEntry(modelId, null, null));
        template.setDatasetId(longOf(base.get(DATASET_ID)));
        readEntries(node.path(VIEWPOINTMEMBENTRY), template.getViewpointmembentry());
        readEntries(node.path(PAGEMEMBENTRY), template.getPagemembentry());
        node.path(DIMENSIONVIEWS).fields().forEachRemaining(e -> template.getDimemsionViews().put(e.getKey(), e.getValue().asLong()));
        for (JsonNode area : node.path(AREARANGES)) {
            MultiAreaSetting setting = new MultiAreaSetting();
            setting.setAreaRange(textOf(area.get(AREARANGE)));
            if (setting.getAreaRange() == null) {
                throw JsonMappingException.from(parser, "area without " + AREARANGE);
            }
            setting.setStartPosition(textOf(area.get(STARPOSITION)));
            area.path(ROWDIMS).forEach(d -> setting.getRowdims().add(d.asText()));
            area.path(COLDIMS).forEach(d -> setting.getColdims().add(d.asText()));
            setting.setUserStyle(area.path(USERSTYLE).asBoolean());
            setting.setFloatOnWhere(area.path(FLOATONWHERE).asInt(-1));
            template.getAreaRangeEntries().add(setting);
        }
        return template;
    }

    private static void readEntries(JsonNode entries, List<IViewPointDimensionEntry> into) {
        for (JsonNode entry : entries) {
            String dimNumber = entry.path(DIMENSION_NUM).asText();
            into.add(new ViewPointDimensionEntry(new DefaultDimension(0L, null, dimNumber, 0, null),
                    new DefaultDimMember(null, null, textOf(entry.get(DIMENSIONMEMBER_NUM)),
                            entry.path(SCOPE).asInt(RangeEnum.ONLY.getIndex()))));
        }
    }

    private static String textOf(JsonNode node) {
        return node == null || node.isNull() ? null : node.asText();
    }

    private static Long longOf(JsonNode node) {
        return node == null || node.isNull() ? null : node.asLong();
    }
}
