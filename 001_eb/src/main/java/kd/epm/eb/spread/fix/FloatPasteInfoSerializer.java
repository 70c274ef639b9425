/*
 * Writes a FloatPasteInfo as one JSON object whose field names match what
 * FloatPasteInfoDeserialize reads. serialize stores the generator in a field and writes the scalar
 * fields. It then writes the dimPropertys array, with each property's nested propertyValueEntries
 * array, and the defaultProp object of objects, in that order, before closing the object.
 * Collections that are null or empty are omitted entirely, and null ids are left out rather than
 * written as null.
 */
package kd.epm.eb.spread.fix;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.dimension.property.PropertyMemObj;
import kd.epm.eb.common.dimension.property.PropertyObj;

/**
 * 数据录入-粘贴弹出框参数对象序列化
 *
 */
public class FloatPasteInfoSerializer extends JsonSerializer<FloatPasteInfo> {
    /**
     * Set at the start of each serialize call and read by every private writer, so those writers
     * must run only after serialize has assigned it.
     */
    private JsonGenerator jsonGenerator;

    @Override
    public void serialize(FloatPasteInfo floatPasteInfo, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        this.jsonGenerator = jsonGenerator;
        jsonGenerator.writeStartObject();
        writeBaseInfo(floatPasteInfo);
        writeDimProrpertys(floatPasteInfo.getDimPropertys());
        writeDefaultProp(floatPasteInfo.getDefaultProp());
        jsonGenerator.writeEndObject();
    }

    /**
     * Writes defaultProp as an object keyed by the outer map keys, each holding its string pairs;
     * an inner map that is null or empty still produces an empty object under its key. For
     * example, outer key a holding b=c and outer key d holding an empty map become a:{b:c} and
     * d:{}.
     */
    private void writeDefaultProp(Map<String, Map<String, String>> defaultProp) throws IOException {
        if(defaultProp!=null&&defaultProp.size()>0){
            jsonGenerator.writeObjectFieldStart("defaultProp");
            for (Map.Entry<String, Map<String, String>> stringMapEntry : defaultProp.entrySet()) {
                jsonGenerator.writeObjectFieldStart(stringMapEntry.getKey());
                Map<String, String> value = stringMapEntry.getValue();
                if(value!=null&&value.size()>0){
                    for (Map.Entry<String, String> entry : value.entrySet()) {
                        jsonGenerator.writeStringField(entry.getKey(),entry.getValue());
                    }
                }
                jsonGenerator.writeEndObject();
            }
            jsonGenerator.writeEndObject();
        }
    }

    private void writeDimProrpertys(List<PropertyObj> dimPropertys) throws IOException {
        if(dimPropertys!=null&&dimPropertys.size()>0){
            jsonGenerator.writeArrayFieldStart("dimPropertys");
            for (PropertyObj dimProperty : dimPropertys) {
                jsonGenerator.writeStartObject();
                // Omitting a null id lets the deserializer keep it null; a written JSON null would
                // come back as 0 through asLong.
                if(dimProperty.getId()!=null){
                    jsonGenerator.writeNumberField("id",dimProperty.getId());
                }
                jsonGenerator.writeStringField("name",dimProperty.getName());
                jsonGenerator.writeStringField("number",dimProperty.getNumber());
                // The field is named desq, and the deserializer reads the same key.
                jsonGenerator.writeNumberField("desq",dimProperty.getDseq());
                jsonGenerator.writeBooleanField("addMustInput",dimProperty.isAddMustInput());
                // Nested inside the current property object, so the value entries array closes
                // before writeEndObject ends the property.
                writePropertyValue(dimProperty.getPropertyValueEntries());
                jsonGenerator.writeEndObject();
            }
            jsonGenerator.writeEndArray();
        }
    }

    private void writePropertyValue(List<PropertyMemObj> propertyValueEntries) throws IOException {
        if(propertyValueEntries!=null&&propertyValueEntries.size()>0){
            jsonGenerator.writeArrayFieldStart("propertyValueEntries");
            for (PropertyMemObj propertyValueEntry : propertyValueEntries) {
                jsonGenerator.writeStartObject();
                if(propertyValueEntry.getId()!=null){
                    jsonGenerator.writeNumberField("id",propertyValueEntry.getId());
                }
                jsonGenerator.writeStringField("name",propertyValueEntry.getName());
                jsonGenerator.writeStringField("number",propertyValueEntry.getNumber());
                // scope and desq are written here but not read back by FloatPasteInfoDeserialize.
                jsonGenerator.writeNumberField("scope",propertyValueEntry.getScope());
                jsonGenerator.writeNumberField("desq",propertyValueEntry.getDseq());
                jsonGenerator.writeEndObject();
            }
            jsonGenerator.writeEndArray();
        }
    }

    private void writeBaseInfo(FloatPasteInfo floatPasteInfo) throws IOException {
        jsonGenerator.writeStringField("position",floatPasteInfo.getPosition());
        jsonGenerator.writeStringField("pasteValue",floatPasteInfo.getPasteValue());
        jsonGenerator.writeNumberField("checkResult",floatPasteInfo.getCheckResult());
        jsonGenerator.writeNumberField("deal",floatPasteInfo.getDeal());
        jsonGenerator.writeStringField("dimNumber",floatPasteInfo.getDimNumber());
        // Null strings are written as JSON null.
        jsonGenerator.writeStringField("number",floatPasteInfo.getNumber());
        jsonGenerator.writeStringField("name",floatPasteInfo.getName());
        jsonGenerator.writeStringField("parentNumber",floatPasteInfo.getParentNumber());
        // viewId and selectedId are the only base fields skipped when null; the string fields are
        // always written, as null if unset.
        if(floatPasteInfo.getViewId()!=null){
            jsonGenerator.writeNumberField("viewId",floatPasteInfo.getViewId());
        }
        if(floatPasteInfo.getSelectedId()!=null){
            jsonGenerator.writeNumberField("selectedId",floatPasteInfo.getSelectedId());
        }
        jsonGenerator.writeStringField("areaIndex",floatPasteInfo.getAreaIndex());
        // quickAddNew is a primitive and is always written.
        jsonGenerator.writeBooleanField("quickAddNew",floatPasteInfo.isQuickAddNew());
    }
}
