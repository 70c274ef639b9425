/*
 * Builds a FixTemplateModel from a JSON tree. The base info object gives the identity, model and
 * dataset; then come the viewpoint and page entries, the dimension views, and each area with its
 * range, dimensions, sheet, float infos, properties, hyperlinks, titles and area viewpoint
 * entries. Absent lists read as empty through path(). Absent single values read as null through
 * textOf and longOf, or as the defaults passed to asInt. A missing base info object or area range
 * fails the read with a JsonMappingException. Some nested settings are read only as present or
 * absent, or as a count of empty objects.
 */
package kd.epm.eb.spread.template.afix.serializer;

import static kd.epm.eb.spread.template.afix.serializer.FixTemplateSerializerConstant.*;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.epm.eb.common.dimension.property.PropertyMemObj;
import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportSortDiminfoDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportTotalTitleFormatDto;
import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.CellHyperLinkPOJO;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.userdefinedproperty.PropertyValueEntry;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMmeber;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.serializer.EBserialConstant;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.template.viewpointdim.ViewPointDimensionEntry;

/**
 * Reads a fixed template. The base info and each area's range are required; the lists and the
 * other settings may be left out.
 */
public class FixTemplateModelDeserializer extends JsonDeserializer<FixTemplateModel> {

    @Override
    public FixTemplateModel deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // The whole template is read into a tree first, so fields can be looked up by key in any
        // order.
        JsonNode node = parser.getCodec().readTree(parser);
        JsonNode base = node.get(TEMPLATEBASEINFO);
        // A base info that is absent or is not an object, such as an array or a string, stops the
        // read.
        if (base == null || !base.isObject()) {
            throw JsonMappingException.from(parser, "template without " + TEMPLATEBASEINFO);
        }
        FixTemplateModel template = new FixTemplateModel();
        template.setId(longOf(base.get(TEMPLATEID)));
        template.setNumber(textOf(base.get(NUMBER)));
        template.setName(textOf(base.get(NAME)));
        Long modelId = longOf(base.get(MODEL_ID));
        // Only the model id is known here, so the model entry has a null name and number; with no
        // id there is no model entry at all.
        template.setModelobj(modelId == null ? null : new BaseEntry(modelId, null, null));
        template.setDatasetId(longOf(base.get(DATASET_ID)));
        // path() gives a missing node for an absent key, which iterates as empty, so these lists
        // simply stay empty.
        readEntries(node.path(VIEWPOINTMEMBENTRY), template.getViewpointmembentry());
        readEntries(node.path(PAGEMEMBENTRY), template.getPagemembentry());
        // Each field of the views object becomes a dimension number mapped to a view id; asLong
        // gives 0 for a value it cannot read as a number.
        node.path(DIMENSIONVIEWS).fields().forEachRemaining(e -> template.getDimemsionViews().put(e.getKey(), e.getValue().asLong()));
        for (JsonNode area : node.path(AREARANGES)) {
            MultiAreaSetting setting = new MultiAreaSetting();
            setting.setAreaRange(textOf(area.get(AREARANGE)));
            // The range is the one required area field, since MultiAreaManager splits it into
            // corners; an absent or null range fails the whole read.
            if (setting.getAreaRange() == null) {
                throw JsonMappingException.from(parser, "area without " + AREARANGE);
            }
            setting.setStartPosition(textOf(area.get(STARPOSITION)));
            area.path(ROWDIMS).forEach(d -> setting.getRowdims().add(d.asText()));
            area.path(COLDIMS).forEach(d -> setting.getColdims().add(d.asText()));
            // An absent flag reads as false, so the area does not keep the user's saved format.
            setting.setUserStyle(area.path(USERSTYLE).asBoolean());
            // An absent float position reads as -1.
            setting.setFloatOnWhere(area.path(FLOATONWHERE).asInt(-1));
            if (area.has(AREASHEET)) {
                setting.setAreaSheet(readSheet(parser.getCodec(), area.get(AREASHEET)));
            }
            for (JsonNode f : area.path(FLOATINFOS)) {
                setting.getFloatInfos().add(readFloatInfo(f));
            }
            // Each field of the property object becomes one entry of the area's property map, with
            // its key kept as written.
            area.path(DIMPROPERTY).fields().forEachRemaining(e -> setting.getDimPropertys().put(e.getKey(), readPropertys(e.getValue())));
            area.path(CELL_HYPER_LINK).fields().forEachRemaining(e -> {
                // A HashSet per key keeps a link written twice with the same row, column, text and
                // id only once, and does not keep the written order.
                Set<CellHyperLinkPOJO> links = new HashSet<>();
                for (JsonNode l : e.getValue()) {
                    links.add(new CellHyperLinkPOJO(l.path(CELL_HYPER_LINK_R).asInt(), l.path(CELL_HYPER_LINK_C).asInt(),
                            textOf(l.get(CELL_HYPER_LINK_V)), longOf(l.get(CELL_HYPER_LINK_ID))));
                }
                setting.getCellHyperLinkMap().put(e.getKey(), links);
            });
            // Only the presence of the row sequence is kept: an empty FixReportRowSeqDto is set
            // and the JSON content is not read.
            if (area.has(FIXREPORTROWSEQDTO)) {
                setting.setRowSeq(new FixReportRowSeqDto());
            }
            // Unlike textOf, asText never gives null, so absent title fields are not null; an
            // absent split count reads as 0.
            for (JsonNode t : area.path(FIX_TEMPLATE_TITLE)) {
                FixTemplateDynTitle title = new FixTemplateDynTitle();
                title.setTitleRange(t.path(TITLE_RANGE).asText());
                title.setTitleStartPosition(t.path(TITLE_START_POSITION).asText());
                title.setTitleEndPosition(t.path(TITLE_END_POSITION).asText());
                title.setTitlePrefix(t.path(TITLE_PREFIX).asText());
                title.setTitleDimension(t.path(TITLE_DIMENSION).asText());
                title.setTitleSplitType(t.path(TITLE_SPLIT_TYPE).asText());
                title.setTitleSplitCount(t.path(TITLE_SPLIT_COUNT).asInt());
                title.setTitleSuffix(t.path(TITLE_SUFFIX).asText());
                setting.getFixTemplateDynTitle().add(title);
            }
            // The area's viewpoint entries use the same reader as the template's and are handed to
            // the setting in one call.
            List<IViewPointDimensionEntry> areaEntries = new ArrayList<>();
            readEntries(area.path(AREAVIEWPOINTMEMBENTRY), areaEntries);
            setting.addAreaViewpointmembentry(areaEntries);
            // Areas are appended in the JSON order, and getAreaRangeEntries keeps that order.
            template.getAreaRangeEntries().add(setting);
        }
        return template;
    }

    /**
     * Appends one entry per array element. Each entry pairs a dimension built from dimid, dimname,
     * the dimension number, dseq and membmodel with a member read from the same object.
     */
    private static void readEntries(JsonNode entries, List<IViewPointDimensionEntry> into) {
        for (JsonNode entry : entries) {
            String dimNumber = entry.path(DIMENSION_NUM).asText();
            // An entry with the DIMNUMBER key becomes a metric member and also reads dimnumber,
            // sign and decimalnum below; any other entry becomes a plain member.
            DefaultDimMember member = entry.has(DIMNUMBER) ? new DefaultMetricDimMmeber() : new DefaultDimMember();
            member.setId(longOf(entry.get("id")));
            member.setName(textOf(entry.get(NAME)));
            member.setNumber(textOf(entry.get(DIMENSIONMEMBER_NUM)));
            // An absent scope falls back to the index of RangeEnum.ONLY.
            member.setScope(entry.path(SCOPE).asInt(RangeEnum.ONLY.getIndex()));
            member.setLongNumber(textOf(entry.get(DIMENSIONMEMBER_LONGNUM)));
            member.setType(textOf(entry.get(DIMENSIONMEMBER_TYPE)));
            member.setShowNumber(textOf(entry.get("shownumber")));
            member.setLeaf(entry.path("isleaf").asBoolean());
            member.setSimpleName(textOf(entry.get("simplename")));
            member.setUse(textOf(entry.get("use")));
            // Property values are kept only as a count of new empty PropertyValueEntry objects, or
            // null when the key is absent.
            member.setPropertyValueEntries(readEmpties(entry.get("propertyValueEntries"), PropertyValueEntry::new));
            if (member instanceof DefaultMetricDimMmeber) {
                DefaultMetricDimMmeber metric = (DefaultMetricDimMmeber) member;
                metric.setDimnumber(textOf(entry.get(DIMNUMBER)));
                metric.setSign(textOf(entry.get("sign")));
                metric.setDecimalnum(textOf(entry.get("decimalnum")));
            }
            // An absent dimid or dseq reads as 0.
            into.add(new ViewPointDimensionEntry(new DefaultDimension(entry.path("dimid").asLong(), textOf(entry.get("dimname")),
                    dimNumber, entry.path("dseq").asInt(), textOf(entry.get("membmodel"))), member));
        }
    }

    /**
     * Rebuilds the sheet from its name, the start of its value area and a list of cells. Each
     * listed cell is fetched from the sheet by row and column, then gets its lock flag, colours
     * and user objects.
     */
    private static ESheet readSheet(ObjectCodec codec, JsonNode node) throws IOException {
        ESheet sheet = new ESheet(node.path(EBserialConstant.SHEETNAME).asText());
        sheet.setValueAreaRowStart(node.path("rowStart").asInt());
        sheet.setValueAreaColStart(node.path("colStart").asInt());
        for (JsonNode c : node.path("cells")) {
            StyleCell cell = (StyleCell) sheet.getECell(c.path("row").asInt(), c.path("col").asInt());
            cell.setLocked(c.path(EBserialConstant.LOCKED).asBoolean());
            cell.setForeColor(textOf(c.get(EBserialConstant.FORECOLOR)));
            cell.setBackColor(textOf(c.get(EBserialConstant.BACKCOLOR)));
            Iterator<Map.Entry<String, JsonNode>> objects = c.path("userObjects").fields();
            while (objects.hasNext()) {
                Map.Entry<String, JsonNode> object = objects.next();
                // Binding to Object gives Jackson's untyped values, such as maps, lists, strings,
                // numbers and booleans, not typed objects.
                cell.setUserObject(object.getKey(), codec.treeToValue(object.getValue(), Object.class));
            }
        }
        return sheet;
    }

    /**
     * Absent offsets read as -1, an absent range type as 0 and an absent filter flag as false.
     */
    private static MultiAreaSetting.FloatInfo readFloatInfo(JsonNode node) {
        MultiAreaSetting.FloatInfo info = new MultiAreaSetting.FloatInfo();
        info.setRow_offset(node.path(ROW_OFFSET).asInt(-1));
        info.setCol_offset(node.path(COL_OFFSET).asInt(-1));
        info.setRowEnd_offset(node.path(ROWEND_OFFSET).asInt(-1));
        info.setColEnd_offset(node.path(COLEND_OFFSET).asInt(-1));
        info.setRangeType(node.path(RANGE_TYPE).asInt());
        info.setFilterTopItems(node.path(FILTER_TOPITEMS).asBoolean());
        // Lock columns are set only when the key is present, in written order with duplicates
        // dropped.
        if (node.has(LOCKCOLS)) {
            Set<Integer> lockCols = new LinkedHashSet<>();
            node.get(LOCKCOLS).forEach(c -> lockCols.add(c.asInt()));
            info.setLockCols(lockCols);
        }
        // Like the row sequence, the partition is kept only as present or absent: an empty
        // RowColPartition, or null.
        info.setPartition(node.has(RC_PARTITION) ? new RowColPartition() : null);
        info.setTotalRowSortInfos(readEmpties(node.get(TOTALROWSORTINFOS), FixReportSortDiminfoDto::new));
        info.setTotalRowFormatInfos(readEmpties(node.get(TOTALROWFORMATINFOS), FixReportTotalTitleFormatDto::new));
        return info;
    }

    /**
     * Builds each property from its id, name and number, then adds its values from
     * propertyValueEntries; the sequence of both properties and values is read from the key
     * "desq".
     */
    private static List<PropertyObj> readPropertys(JsonNode node) {
        List<PropertyObj> propertys = new ArrayList<>();
        for (JsonNode p : node) {
            PropertyObj property = new PropertyObj(longOf(p.get("id")), textOf(p.get(NAME)), textOf(p.get(NUMBER)));
            property.setDseq(p.path("desq").asInt());
            // An absent must-input flag reads as false.
            property.setAddMustInput(p.path(MUSTINPUT).asBoolean());
            for (JsonNode v : p.path("propertyValueEntries")) {
                PropertyMemObj value = new PropertyMemObj(longOf(v.get("id")), textOf(v.get(NAME)), textOf(v.get(NUMBER)),
                        v.path(SCOPE).asInt());
                value.setDseq(v.path("desq").asInt());
                property.getPropertyValueEntries().add(value);
            }
            propertys.add(property);
        }
        return propertys;
    }

    /**
     * As many new settings as the list holds empty objects; null when the list was not written.
     */
    private static <T> List<T> readEmpties(JsonNode node, Supplier<T> creator) {
        // An absent key gives null, so an unwritten list stays distinct from an empty one; an
        // explicit JSON null has no elements and gives an empty list. For example, [{},{}] gives
        // two new objects.
        if (node == null) {
            return null;
        }
        List<T> list = new ArrayList<>(node.size());
        node.forEach(n -> list.add(creator.get()));
        return list;
    }

    private static String textOf(JsonNode node) {
        // An absent key and an explicit JSON null both give null; any other node gives its text,
        // so the number 5 gives "5".
        return node == null || node.isNull() ? null : node.asText();
    }

    private static Long longOf(JsonNode node) {
        // Reads a long the same way textOf reads text; a text that is not a number gives 0 through
        // asLong, so "abc" gives 0 while "42" gives 42.
        return node == null || node.isNull() ? null : node.asLong();
    }
}
