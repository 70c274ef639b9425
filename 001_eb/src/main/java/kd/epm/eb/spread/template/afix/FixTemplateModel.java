/*
 * Holds a parsed fixed template: its identity, its model and dataset, the viewpoint and page
 * dimension entries, each dimension's view by number, and the sheet areas in order. The list and
 * map fields are created once and never replaced, so callers fill them through the getters, as the
 * deserializer does; the single-valued fields go through setters. Reading and writing go through
 * the custom Jackson classes named in the annotations, and clone reuses that round trip.
 */
package kd.epm.eb.spread.template.afix;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.serializer.FixTemplateModelDeserializer;
import kd.epm.eb.spread.template.afix.serializer.FixTemplateModelSerializer;
import kd.epm.eb.spread.template.afix.serializer.FixtemplateSerializerUtil;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * A fixed template: a sheet with one or more areas, each with its row and column dimensions, and
 * the viewpoint and page dimensions of the whole report. Written and read as JSON under the keys of
 * FixTemplateSerializerConstant.
 */
@JsonSerialize(using = FixTemplateModelSerializer.class)
@JsonDeserialize(using = FixTemplateModelDeserializer.class)
public class FixTemplateModel implements ITemplateModel {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    private IBaseEntry modelobj;
    private Long datasetId;
    private final List<IViewPointDimensionEntry> viewpointmembentry = new ArrayList<>();
    private final List<IViewPointDimensionEntry> pagemembentry = new ArrayList<>();
    /**
     * Keeps insertion order, so the views come back in the order the JSON lists them.
     */
    private final Map<String, Long> dimemsionViews = new LinkedHashMap<>();
    private final List<IMultiAreaSetting> areaRangeEntries = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public IBaseEntry getModelobj() {
        return modelobj;
    }

    public void setModelobj(IBaseEntry modelobj) {
        this.modelobj = modelobj;
    }

    @Override
    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    @Override
    public List<IViewPointDimensionEntry> getViewpointmembentry() {
        return viewpointmembentry;
    }

    @Override
    public List<IViewPointDimensionEntry> getPagemembentry() {
        return pagemembentry;
    }

    @Override
    public Map<String, Long> getDimemsionViews() {
        return dimemsionViews;
    }

    /**
     * The areas of the sheet, in order.
     */
    public List<IMultiAreaSetting> getAreaRangeEntries() {
        return areaRangeEntries;
    }

    /**
     * A deep copy, made by writing the template and reading it back.
     */
    @Override
    public Object clone() {
        // The round trip gives fresh lists and entries, so changing the copy leaves this template
        // alone. The copy holds only what is written and then read back; for example, its model
        // entry has only the id, because the deserializer builds it that way. Each call costs a
        // full JSON write and parse.
        return FixtemplateSerializerUtil.read(FixtemplateSerializerUtil.toJson(this));
    }
}
