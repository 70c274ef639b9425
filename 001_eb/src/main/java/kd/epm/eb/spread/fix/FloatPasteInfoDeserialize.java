/*
 * Rebuilds a FloatPasteInfo from the JSON object written by FloatPasteInfoSerializer. deserialize
 * reads the whole object into a tree, fills the scalar fields through parseBaseInfo, and appends
 * the dimension properties from parseDimPropertys, which in turn uses parsePropertyMemObj for each
 * property's value entries. It then reads defaultProp as a nested string map. Results are added to
 * the collections the new instance already owns, so absent sections leave them empty rather than
 * null.
 */
package kd.epm.eb.spread.fix;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.dimension.property.PropertyMemObj;
import kd.epm.eb.common.dimension.property.PropertyObj;

/**
 * 数据录入-粘贴弹出框参数对象反序列化回对象
 */
public class FloatPasteInfoDeserialize extends JsonDeserializer<FloatPasteInfo> {
    @Override
    public FloatPasteInfo deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {
        FloatPasteInfo pasteInfo = new FloatPasteInfo();
        // Reading the tree up front lets each field be looked up by name, independent of the order
        // in which the serializer wrote them.
        JsonNode jsonNode = jsonParser.getCodec().readTree(jsonParser);

        //基础数据初始化
        parseBaseInfo(pasteInfo, jsonNode);
        // Appends to the list made by the no-arg constructor; with no dimPropertys node the parser
        // returns an empty list, so nothing is added.
        pasteInfo.getDimPropertys().addAll(parseDimPropertys(jsonNode.get("dimPropertys")));
        // defaultProp is written only when it has entries; a missing field leaves the map empty.
        if(jsonNode.get("defaultProp")!=null){
            // traverse creates a parser over just the defaultProp subtree so the codec can bind it
            // to the nested map type; an inner object written empty comes back as an empty inner
            // map.
            pasteInfo.getDefaultProp().putAll(jsonParser.getCodec().readValue(jsonNode.get("defaultProp").traverse(jsonParser.getCodec()),
                    new TypeReference<Map<String, Map<String, String>>>(){}));
        }

        return pasteInfo;
    }

    /**
     * An absent node yields an empty list; each element must carry number or get() returns null and
     * the call throws. A missing id, left out by the serializer when null, stays null.
     */
    private List<PropertyObj> parseDimPropertys(JsonNode jsonNode) {
        List<PropertyObj> propertyObjs = new ArrayList<>(10);
        if(jsonNode!=null){
            Iterator<JsonNode> jsonNodeIterator = jsonNode.elements();
            while (jsonNodeIterator.hasNext()){
                JsonNode node = jsonNodeIterator.next();
                if(node!=null){
                    Long id = node.get("id")==null?null:node.get("id").asLong();
                    String name = node.get("name")==null?"":node.get("name").asText();
                    String number = node.get("number").asText();
                    PropertyObj propertyObj = new PropertyObj(id, name, number);
                    // The key is desq, matching what the serializer writes from getDseq; an absent
                    // desq means 0, and an absent addMustInput means false.
                    propertyObj.setDseq(node.get("desq")==null?0:node.get("desq").asInt());
                    propertyObj.setAddMustInput(node.get("addMustInput")!=null&&node.get("addMustInput").asBoolean());
                    propertyObj.getPropertyValueEntries().addAll(parsePropertyMemObj(node.get("propertyValueEntries")));
                    propertyObjs.add(propertyObj);
                }
            }
        }
        return propertyObjs;
    }

    /**
     * Each value entry is built with the constant 10 as its fourth constructor argument, and the
     * scope and desq fields the serializer writes are not read back. An absent id stays null, an
     * absent name or number becomes an empty string, and an absent array gives an empty list.
     */
    private List<PropertyMemObj> parsePropertyMemObj(JsonNode jsonNode) {
        List<PropertyMemObj> propertyMemObjs = new ArrayList<>(10);
        if(jsonNode!=null){
            Iterator<JsonNode> jsonNodeIterator = jsonNode.elements();
            while (jsonNodeIterator.hasNext()){
                JsonNode node = jsonNodeIterator.next();
                if(node!=null){
                    Long id = node.get("id")==null?null:node.get("id").asLong();
                    String name = node.get("name")==null?"":node.get("name").asText();
                    String number = node.get("number")==null?"":node.get("number").asText();
                    PropertyMemObj propertyMemObj = new PropertyMemObj(id, name, number, 10);
                    propertyMemObjs.add(propertyMemObj);
                }
            }
        }
        return propertyMemObjs;
    }

    /**
     * position, pasteValue, checkResult, deal, dimNumber and areaIndex are required; a missing one
     * makes get() return null and the call throw. viewId, left out by the serializer when null,
     * stays null.
     */
    private void parseBaseInfo(FloatPasteInfo pasteInfo, JsonNode jsonNode) {
        // asText(null) returns null for a JSON null, so strings the serializer wrote as null come
        // back as null.
        pasteInfo.setPosition(jsonNode.get("position").asText(null));
        pasteInfo.setPasteValue(jsonNode.get("pasteValue").asText(null));
        pasteInfo.setCheckResult(jsonNode.get("checkResult").asInt());
        pasteInfo.setDeal(jsonNode.get("deal").asInt());
        pasteInfo.setDimNumber(jsonNode.get("dimNumber").asText(null));
        // Optional text fields become an empty string, not null, when absent or null.
        pasteInfo.setNumber(jsonNode.get("number")==null?"":jsonNode.get("number").asText(""));
        pasteInfo.setName(jsonNode.get("name")==null?"":jsonNode.get("name").asText(""));
        pasteInfo.setParentNumber(jsonNode.get("parentNumber")==null?"":jsonNode.get("parentNumber").asText(""));
        pasteInfo.setViewId(jsonNode.get("viewId")==null?null:jsonNode.get("viewId").asLong());
        // Unlike viewId, an absent selectedId becomes 0 rather than null.
        pasteInfo.setSelectedId(jsonNode.get("selectedId")==null?0L:jsonNode.get("selectedId").asLong());
        pasteInfo.setAreaIndex(jsonNode.get("areaIndex").asText(null));
        // quickAddNew is false unless the field is present and true.
        pasteInfo.setQuickAddNew(jsonNode.get("quickAddNew")!=null&&jsonNode.get("quickAddNew").asBoolean());
    }
}
