package kd.epm.eb.spread.template;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * A parsed report template.
 */
public interface ITemplateModel extends Serializable, Cloneable {

    /**
     * A copy that shares nothing with this template.
     */
    Object clone();

    /**
     * Null when the template JSON has no model id.
     */
    IBaseEntry getModelobj();

    /**
     * Null when the template names no dataset.
     */
    Long getDatasetId();

    /**
     * The dimensions fixed for the whole report, each with its member.
     */
    List<IViewPointDimensionEntry> getViewpointmembentry();

    /**
     * The dimensions chosen on the page, each with its default member and range.
     */
    List<IViewPointDimensionEntry> getPagemembentry();

    /**
     * The view of each dimension, by dimension number.
     */
    Map<String, Long> getDimemsionViews();
}
