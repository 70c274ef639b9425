/*
 * Serializes a FixTemplateModel to JSON through Jackson's streaming generator. serialize writes
 * the base info object, the viewpoint and page entry arrays through writeEntries, the dimension
 * views, and then one object per area. writeSheet, writeFloatInfo, writePropertys and writeEmpties
 * each write one part of an area, and writeIf and notEmpty decide which optional fields are left
 * out. The helpers keep no state. Each one closes the objects and arrays it opens, so the start
 * and end calls must stay paired in the order shown.
 */
package kd.epm.eb.spread.template.afix.serializer;

import static kd.epm.eb.spread.template.afix.serializer.FixTemplateSerializerConstant.*;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.dimension.property.PropertyMemObj;
import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.CellHyperLinkPOJO;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.metric.IMetricDimMmeber;
import kd.epm.eb.spread.template.spreadmanager.serializer.EBserialConstant;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * Writes a fixed template: base info, viewpoint and page dimensions, views and areas with all their
 * settings. Optional values are left out when null or empty; the settings classes without fields
 * (partition, sequence, total-row sort and format) are written as empty objects.
 */
public class FixTemplateModelSerializer extends JsonSerializer<FixTemplateModel> {

    @Override
    public void serialize(FixTemplateModel template, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The outer object opened here is closed by the last writeEndObject, after the area array
        // ends.
        gen.writeStartObject();
        gen.writeObjectFieldStart(TEMPLATEBASEINFO);
        gen.writeObjectField(TEMPLATEID, template.getId());
        gen.writeStringField(NUMBER, template.getNumber());
        gen.writeStringField(NAME, template.getName());
        // With no model object the field is still written, as JSON null, so readers can count on
        // the key being present.
        gen.writeObjectField(MODEL_ID, template.getModelobj() == null ? null : template.getModelobj().getId());
        gen.writeObjectField(DATASET_ID, template.getDatasetId());
        gen.writeEndObject();
        // writeEntries loops over the list directly, so a null list would throw here. An empty
        // list is still written, as an empty array.
        writeEntries(gen, VIEWPOINTMEMBENTRY, template.getViewpointmembentry());
        writeEntries(gen, PAGEMEMBENTRY, template.getPagemembentry());
        // writeObjectField passes the views map to the provider's default serialization rather
        // than writing it by hand.
        gen.writeObjectField(DIMENSIONVIEWS, template.getDimemsionViews());
        gen.writeArrayFieldStart(AREARANGES);
        // Each area becomes one object. The range, start position, row and column dims, style flag
        // and float position are always written; the later groups are optional.
        for (IMultiAreaSetting area : template.getAreaRangeEntries()) {
            gen.writeStartObject();
            gen.writeStringField(AREARANGE, area.getAreaRange());
            gen.writeStringField(STARPOSITION, area.getStartPosition());
            gen.writeObjectField(ROWDIMS, area.getRowdims());
            gen.writeObjectField(COLDIMS, area.getColdims());
            gen.writeBooleanField(USERSTYLE, area.isUserStyle());
            gen.writeNumberField(FLOATONWHERE, area.getFloatOnWhere());
            // The areaSheet field appears only when writeSheet finds content; see its skip rule.
            writeSheet(gen, area.getAreaSheet());
            // notEmpty is false for null as well as for an empty collection, so an area with no
            // float infos has no floatInfos key at all, not an empty array.
            if (notEmpty(area.getFloatInfos())) {
                gen.writeArrayFieldStart(FLOATINFOS);
                for (MultiAreaSetting.FloatInfo info : area.getFloatInfos()) {
                    writeFloatInfo(gen, info);
                }
                gen.writeEndArray();
            }
            if (notEmpty(area.getDimPropertys())) {
                gen.writeObjectFieldStart(DIMPROPERTY);
                for (Map.Entry<String, List<PropertyObj>> dim : area.getDimPropertys().entrySet()) {
                    writePropertys(gen, dim.getKey(), dim.getValue());
                }
                gen.writeEndObject();
            }
            if (notEmpty(area.getCellHyperLinkMap())) {
                gen.writeObjectFieldStart(CELL_HYPER_LINK);
                for (Map.Entry<String, Set<CellHyperLinkPOJO>> links : area.getCellHyperLinkMap().entrySet()) {
                    // Each hyperlink map key becomes a field name whose value is the array of that
                    // key's links.
                    gen.writeArrayFieldStart(links.getKey());
                    for (CellHyperLinkPOJO link : links.getValue()) {
                        gen.writeStartObject();
                        gen.writeNumberField(CELL_HYPER_LINK_R, link.getR());
                        gen.writeNumberField(CELL_HYPER_LINK_C, link.getC());
                        gen.writeStringField(CELL_HYPER_LINK_V, link.getV());
                        // The link id goes through writeObjectField, so a null id is written as
                        // JSON null rather than left out.
                        gen.writeObjectField(CELL_HYPER_LINK_ID, link.getId());
                        gen.writeEndObject();
                    }
                    gen.writeEndArray();
                }
                gen.writeEndObject();
            }
            // Only whether a row sequence is set is recorded: an empty object when it is non-null,
            // and nothing when it is null.
            if (area.getRowSeq() != null) {
                gen.writeObjectFieldStart(FIXREPORTROWSEQDTO);
                gen.writeEndObject();
            }
            if (notEmpty(area.getFixTemplateDynTitle())) {
                gen.writeArrayFieldStart(FIX_TEMPLATE_TITLE);
                for (FixTemplateDynTitle title : area.getFixTemplateDynTitle()) {
                    gen.writeStartObject();
                    gen.writeStringField(TITLE_RANGE, title.getTitleRange());
                    gen.writeStringField(TITLE_START_POSITION, title.getTitleStartPosition());
                    gen.writeStringField(TITLE_END_POSITION, title.getTitleEndPosition());
                    gen.writeStringField(TITLE_PREFIX, title.getTitlePrefix());
                    gen.writeStringField(TITLE_DIMENSION, title.getTitleDimension());
                    gen.writeStringField(TITLE_SPLIT_TYPE, title.getTitleSplitType());
                    gen.writeNumberField(TITLE_SPLIT_COUNT, title.getTitleSplitCount());
                    gen.writeStringField(TITLE_SUFFIX, title.getTitleSuffix());
                    gen.writeEndObject();
                }
                gen.writeEndArray();
            }
            // This check matters, because writeEntries would otherwise write an empty array. The
            // top-level viewpoint and page entries have no such check.
            if (notEmpty(area.getAreaViewpointmembentry())) {
                writeEntries(gen, AREAVIEWPOINTMEMBENTRY, area.getAreaViewpointmembentry());
            }
            gen.writeEndObject();
        }
        gen.writeEndArray();
        gen.writeEndObject();
    }

    /**
     * Writes one object per entry. Each object always has the dimension number, member number and
     * scope; every other field goes through writeIf, and extra groups are added by the runtime
     * type of the dimension or member.
     */
    private static void writeEntries(JsonGenerator gen, String key, List<IViewPointDimensionEntry> entries) throws IOException {
        gen.writeArrayFieldStart(key);
        for (IViewPointDimensionEntry entry : entries) {
            gen.writeStartObject();
            gen.writeStringField(DIMENSION_NUM, entry.getDimension().getNumber());
            if (entry.getDimension() instanceof DefaultDimension) {
                DefaultDimension dimension = (DefaultDimension) entry.getDimension();
                // An id of null or 0 and a dseq of 0 count as absent. For example, a dimension
                // with id 0 and dseq 3 gets dseq but no dimid.
                writeIf(gen, "dimid", dimension.getId() == null || dimension.getId() == 0L ? null : dimension.getId());
                writeIf(gen, "dimname", dimension.getName());
                writeIf(gen, "dseq", dimension.getDseq() == 0 ? null : dimension.getDseq());
                writeIf(gen, "membmodel", dimension.getMembModel());
            }
            IDimensionMember member = entry.getMember();
            // The member is dereferenced without a check, so every entry needs a non-null member.
            gen.writeStringField(DIMENSIONMEMBER_NUM, member.getNumber());
            gen.writeNumberField(SCOPE, member.getScope());
            writeIf(gen, "id", member.getId());
            writeIf(gen, NAME, member.getName());
            writeIf(gen, DIMENSIONMEMBER_LONGNUM, member.getLongNumber());
            writeIf(gen, DIMENSIONMEMBER_TYPE, member.getType());
            writeIf(gen, "shownumber", member.getShowNumber());
            // Only a true leaf flag is written; a false one is left out, so a reader should treat
            // a missing key as not a leaf.
            writeIf(gen, "isleaf", member.getIsLeaf() ? Boolean.TRUE : null);
            // The two type checks are independent, so a member matching both DefaultDimMember and
            // IMetricDimMmeber gets both groups of fields.
            if (member instanceof DefaultDimMember) {
                writeIf(gen, "simplename", ((DefaultDimMember) member).getSimpleName());
                writeIf(gen, "use", ((DefaultDimMember) member).getUse());
            }
            if (member instanceof IMetricDimMmeber) {
                IMetricDimMmeber metric = (IMetricDimMmeber) member;
                // Unlike the sign and decimals, dimnumber is always written, as JSON null when it
                // is null.
                gen.writeStringField(DIMNUMBER, metric.getDimnumber());
                writeIf(gen, "sign", metric.getSign());
                writeIf(gen, "decimalnum", metric.getDecimalnum());
            }
            if (notEmpty(member.getPropertyValueEntries())) {
                // Only the count of property values survives, written as that many empty objects.
                writeEmpties(gen, "propertyValueEntries", member.getPropertyValueEntries());
            }
            gen.writeEndObject();
        }
        gen.writeEndArray();
    }

    /**
     * Writes an area's sheet as its name, the value area start, and a flat list of its cells with
     * their positions.
     */
    private static void writeSheet(JsonGenerator gen, ISheet sheet) throws IOException {
        // && binds tighter than ||, so the null test guards the rest. The sheet is skipped only
        // when rows, row start and column start are all zero; a sheet with no rows but row start 2
        // is still written, with an empty cells array.
        if (sheet == null || sheet.getRealMaxRows() == 0 && sheet.getValueAreaRowStart() == 0 && sheet.getValueAreaColStart() == 0) {
            return;
        }
        gen.writeObjectFieldStart(AREASHEET);
        gen.writeStringField(EBserialConstant.SHEETNAME, sheet.getSheetName());
        gen.writeNumberField("rowStart", sheet.getValueAreaRowStart());
        gen.writeNumberField("colStart", sheet.getValueAreaColStart());
        gen.writeArrayFieldStart("cells");
        // Rows and columns are read once before the loop, and cells are scanned row by row. A null
        // cell is skipped, so the cells array lists only existing cells, each with its row and
        // col.
        for (int r = 0, rows = sheet.getRealMaxRows(), cols = sheet.getRealMaxCols(); r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                ECell cell = sheet.getECellNotAdd(r, c);
                if (cell == null) {
                    continue;
                }
                gen.writeStartObject();
                gen.writeNumberField("row", r);
                gen.writeNumberField("col", c);
                // The lock flag and colors exist only for StyleCell. A null color is left out, but
                // the lock flag is always written for such cells.
                if (cell instanceof StyleCell) {
                    StyleCell styled = (StyleCell) cell;
                    gen.writeBooleanField(EBserialConstant.LOCKED, styled.isLocked());
                    writeIf(gen, EBserialConstant.FORECOLOR, styled.getForeColor());
                    writeIf(gen, EBserialConstant.BACKCOLOR, styled.getBackColor());
                }
                // userObjects is written for every non-null cell, and the provider serializes
                // whatever the cell holds.
                gen.writeObjectField("userObjects", cell.getUserObjects());
                gen.writeEndObject();
            }
        }
        gen.writeEndArray();
        gen.writeEndObject();
    }

    /**
     * The offsets, range type and top-item filter flag are always written. Lock columns are left
     * out when null, and a partition is recorded only as an empty object when it is set.
     */
    private static void writeFloatInfo(JsonGenerator gen, MultiAreaSetting.FloatInfo info) throws IOException {
        gen.writeStartObject();
        gen.writeNumberField(ROW_OFFSET, info.getRow_offset());
        gen.writeNumberField(COL_OFFSET, info.getCol_offset());
        gen.writeNumberField(ROWEND_OFFSET, info.getRowEnd_offset());
        gen.writeNumberField(COLEND_OFFSET, info.getColEnd_offset());
        gen.writeNumberField(RANGE_TYPE, info.getRangeType());
        gen.writeBooleanField(FILTER_TOPITEMS, info.isFilterTopItems());
        writeIf(gen, LOCKCOLS, info.getLockCols());
        if (info.getPartition() != null) {
            gen.writeObjectFieldStart(RC_PARTITION);
            gen.writeEndObject();
        }
        // writeEmpties skips a null list, so these keys are absent when the list is null but
        // appear as an empty array when the list is empty.
        writeEmpties(gen, TOTALROWSORTINFOS, info.getTotalRowSortInfos());
        writeEmpties(gen, TOTALROWFORMATINFOS, info.getTotalRowFormatInfos());
        gen.writeEndObject();
    }

    /**
     * The properties of one dimension, in the form the float-paste parameters use, with the
     * must-input flag under its template key.
     */
    private static void writePropertys(JsonGenerator gen, String dimNumber, List<PropertyObj> propertys) throws IOException {
        // The dimension number becomes the field name of this array. Both properties and their
        // values write their sequence under the key desq.
        gen.writeArrayFieldStart(dimNumber);
        for (PropertyObj property : propertys) {
            gen.writeStartObject();
            writeIf(gen, "id", property.getId());
            gen.writeStringField(NAME, property.getName());
            gen.writeStringField(NUMBER, property.getNumber());
            gen.writeNumberField("desq", property.getDseq());
            gen.writeBooleanField(MUSTINPUT, property.isAddMustInput());
            gen.writeArrayFieldStart("propertyValueEntries");
            // The value list is looped over without a null check, so each property needs a
            // non-null list, even if empty.
            for (PropertyMemObj value : property.getPropertyValueEntries()) {
                gen.writeStartObject();
                writeIf(gen, "id", value.getId());
                gen.writeStringField(NAME, value.getName());
                gen.writeStringField(NUMBER, value.getNumber());
                gen.writeNumberField(SCOPE, value.getScope());
                gen.writeNumberField("desq", value.getDseq());
                gen.writeEndObject();
            }
            gen.writeEndArray();
            gen.writeEndObject();
        }
        gen.writeEndArray();
    }

    /**
     * A list of settings without fields: as many empty objects, so the list keeps its size.
     */
    private static void writeEmpties(JsonGenerator gen, String key, List<?> list) throws IOException {
        // A null list writes nothing. A list of three items writes the key with [{}, {}, {}].
        if (list != null) {
            gen.writeArrayFieldStart(key);
            for (int i = 0; i < list.size(); i++) {
                gen.writeStartObject();
                gen.writeEndObject();
            }
            gen.writeEndArray();
        }
    }

    /**
     * Leaves the key out for null. Any other value goes through writeObjectField, so Longs,
     * Strings and Booleans alike are written by their provider serializer.
     */
    private static void writeIf(JsonGenerator gen, String key, Object value) throws IOException {
        if (value != null) {
            gen.writeObjectField(key, value);
        }
    }

    /**
     * True only for a non-empty Collection or Map. For null or any other type it returns false, so
     * the optional group is skipped.
     */
    private static boolean notEmpty(Object value) {
        return value instanceof Collection ? !((Collection<?>) value).isEmpty() : value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }
}
