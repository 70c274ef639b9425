package kd.epm.eb.spread.template.afix.serializer;

import static kd.epm.eb.spread.template.afix.serializer.FixTemplateSerializerConstant.*;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;

import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * Writes a fixed template: base info, viewpoint and page dimensions, views and areas.
 */
public class FixTemplateModelSerializer extends JsonSerializer<FixTemplateModel> {

    @Override
    public void serialize(FixTemplateModel template, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        gen.writeObjectFieldStart(TEMPLATEBASEINFO);
        gen.writeObjectField(TEMPLATEID, template.getId());
        gen.writeStringField(NUMBER, template.getNumber());
        gen.writeStringField(NAME, template.getName());
        gen.writeObjectField(MODEL_ID, template.getModelobj() == null ? null : template.getModelobj().getId());
        gen.writeObjectField(DATASET_ID, template.getDatasetId());
        gen.writeEndObject();
        writeEntries(gen, VIEWPOINTMEMBENTRY, template.getViewpointmembentry());
        writeEntries(gen, PAGEMEMBENTRY, template.getPagemembentry());
        gen.writeObjectField(DIMENSIONVIEWS, template.getDimemsionViews());
        gen.writeArrayFieldStart(AREARANGES);
        for (IMultiAreaSetting area : template.getAreaRangeEntries()) {
            gen.writeStartObject();
            gen.writeStringField(AREARANGE, area.getAreaRange());
            gen.writeStringField(STARPOSITION, area.getStartPosition());
            gen.writeObjectField(ROWDIMS, area.getRowdims());
            gen.writeObjectField(COLDIMS, area.getColdims());
            gen.writeBooleanField(USERSTYLE, area.isUserStyle());
            gen.writeNumberField(FLOATONWHERE, area.getFloatOnWhere());
            gen.writeEndObject();
        }
        gen.writeEndArray();
        gen.writeEndObject();
    }

    private static void writeEntries(JsonGenerator gen, String key, List<IViewPointDimensionEntry> entries) throws IOException {
        gen.writeArrayFieldStart(key);
        for (IViewPointDimensionEntry entry : entries) {
            gen.writeStartObject();
            gen.writeStringField(DIMENSION_NUM, entry.getDimension().getNumber());
            gen.writeStringField(DIMENSIONMEMBER_NUM, entry.getMember().getNumber());
            gen.writeNumberField(SCOPE, entry.getMember().getScope());
            gen.writeEndObject();
        }
        gen.writeEndArray();
    }
}
