package kd.epm.eb.spread.baseplugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.ExcelUtils;
import kd.epm.eb.common.utils.Point;
import kd.epm.eb.spread.control.ISpreadContainer;
import kd.epm.eb.spread.control.SpreadContainer;
import kd.epm.eb.spread.control.SpreadSelector;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.cache.TemplateCache;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Base of the report pages. A page is opened on a template whose id is in the page cache under
 * "templateid"; the template, the report state laid out from it and the grid control are made on
 * first use. The ranges selected in the grid are kept in the page cache under "selectedranges".
 * The members of a cell are those of the viewpoint and page dimensions, then those of its row and
 * column partitions.
 */
public abstract class AbstractReportPlugin extends AbstractFormPlugin {

    /**
     * The page cache must hold this id before the template is first needed.
     */
    public static final String TEMPLATE_ID = "templateid";
    public static final String SELECTED_RANGES = "selectedranges";
    public static final String SPREAD_KEY = "report";

    /**
     * Built on first use and then kept for the life of this plug-in. A later change to the cached
     * template id is not picked up once the template is built.
     */
    private ITemplateModel templateModel;
    private IEbSpreadManager spreadManager;
    private ISpreadContainer spreadContainer;

    public ITemplateModel getTemplateModel() {
        if (templateModel == null) {
            // A missing template id makes Long.valueOf throw.
            DynamicObject template = BusinessDataServiceHelper.loadSingle(Long.valueOf(getPageCache().get(TEMPLATE_ID)), "eb_templateentity");
            templateModel = TemplateCache.getTemplate(template.getLong("model_id"), template.getString("data"));
        }
        return templateModel;
    }

    public IEbSpreadManager getSpreadManager() {
        if (spreadManager == null) {
            // The field is set only after the layout is built, so if buildReportManager fails the
            // field stays null and the next call tries again.
            EbSpreadManager manager = new EbSpreadManager();
            manager.buildReportManager(getTemplateModel());
            spreadManager = manager;
        }
        return spreadManager;
    }

    public ISpreadContainer getSpreadContainer() {
        if (spreadContainer == null) {
            // The grid control on the form must carry the key "report".
            spreadContainer = new SpreadContainer(getView(), SPREAD_KEY);
        }
        return spreadContainer;
    }

    /**
     * The cache of the model (null: the report's model), rebuilt first when asked to refresh.
     */
    public IModelCacheHelper getModelCacheHelper(Long modelId, boolean refresh) {
        // A null modelId goes through the spread manager, which loads the template if it is not
        // loaded yet.
        Long id = modelId != null ? modelId : getSpreadManager().getModelobj().getId();
        if (refresh) {
            // Removing the entry first makes getOrCreate build the cache anew.
            ModelCacheContext.removeModel(id);
        }
        return ModelCacheContext.getOrCreate(id);
    }

    public SpreadSelector getSpreadSelector() {
        // A new selector is parsed from the cached text on each call; with nothing cached, its
        // list is empty.
        return new SpreadSelector(getPageCache().get(SELECTED_RANGES));
    }

    /**
     * The member number of each dimension of the cell, by dimension number.
     */
    public Map<String, String> getAllDimMembNumByCell(Point point) {
        // Later puts override earlier ones. The column partition wins over the row partition, the
        // row over the page, and the page over the viewpoint. Keys keep the order they were first
        // inserted.
        Map<String, String> members = new LinkedHashMap<>();
        for (IViewPointDimensionEntry entry : getTemplateModel().getViewpointmembentry()) {
            members.put(entry.getDimension().getNumber(), entry.getMember().getNumber());
        }
        IEbSpreadManager manager = getSpreadManager();
        manager.getPageViewDims().forEach((dim, member) -> members.put(dim, member.getNumber()));
        // The row partition is found by y, the row; the column partition by x, the column.
        manager.getRowpartitionDimMemsByRow(point.getY()).forEach((dim, member) -> members.put(dim, member.getDimMemberNumber()));
        manager.getColpartitionDimMemsByCol(point.getX()).forEach((dim, member) -> members.put(dim, member.getDimMemberNumber()));
        return members;
    }

    /**
     * The members of each cell of the ranges, cell by cell.
     */
    public List<Map<String, String>> getAllDimMemNumByRange(List<String> ranges) {
        List<Map<String, String>> result = new ArrayList<>();
        // One map per cell, in the order cells gives. Overlapping ranges repeat their shared
        // cells.
        for (String pos : cells(ranges)) {
            result.add(getAllDimMembNumByCell(ExcelUtils.pos2Point(pos)));
        }
        return result;
    }

    /**
     * The view of each dimension of the cell that has one.
     */
    public Map<String, Long> getDimensionViewByPos(String pos) {
        Point point = ExcelUtils.pos2Point(pos);
        // Starts from a fresh map of page views, which the row and then the column partition views
        // override for the same dimension.
        Map<String, Long> views = pageViews();
        views.putAll(partitionViews(getSpreadManager().getRowpartitionDimMemsByRow(point.getY())));
        views.putAll(partitionViews(getSpreadManager().getColpartitionDimMemsByCol(point.getX())));
        return views;
    }

    /**
     * The views of the page dimensions; and by cell position, the views of the row partition and
     * of the column partition dimensions of each cell of the ranges.
     */
    public Triple<Map<String, Long>, Map<String, Map<String, Long>>, Map<String, Map<String, Long>>> getDimensionViewByRange(List<String> ranges) {
        // Keyed by cell position; a position given twice keeps its first slot.
        Map<String, Map<String, Long>> rowViews = new LinkedHashMap<>();
        Map<String, Map<String, Long>> colViews = new LinkedHashMap<>();
        for (String pos : cells(ranges)) {
            Point point = ExcelUtils.pos2Point(pos);
            rowViews.put(pos, partitionViews(getSpreadManager().getRowpartitionDimMemsByRow(point.getY())));
            colViews.put(pos, partitionViews(getSpreadManager().getColpartitionDimMemsByCol(point.getX())));
        }
        return Triple.of(pageViews(), rowViews, colViews);
    }

    private Map<String, Long> pageViews() {
        Map<String, Long> views = new LinkedHashMap<>();
        for (String dim : getSpreadManager().getPageViewDims().keySet()) {
            // A page dimension that has no view in the template is left out rather than mapped to
            // null.
            Long viewId = getSpreadManager().getDimemsionViews().get(dim);
            if (viewId != null) {
                views.put(dim, viewId);
            }
        }
        return views;
    }

    private Map<String, Long> partitionViews(Map<String, CellDimMember> members) {
        Map<String, Long> views = new LinkedHashMap<>();
        members.forEach((dim, member) -> {
            // The view is looked up by the member's partition as well as by the dimension. When
            // none is found, the dimension is left out.
            Long viewId = DimensionViewServiceHelper.getViewId(getSpreadManager().getDimemsionViews(), dim, member.getPartition());
            if (viewId != null) {
                views.put(dim, viewId);
            }
        });
        return views;
    }

    /**
     * The cell positions of ranges such as "A1:B2" or "C3", row by row.
     */
    private static List<String> cells(List<String> ranges) {
        // "A1:B2" gives A1, B1, A2, B2; "C3" has one corner, which serves as both start and end. A
        // range written end-first gives no cells.
        List<String> cells = new ArrayList<>();
        for (String range : ranges) {
            String[] corners = range.split(":");
            Point start = ExcelUtils.pos2Point(corners[0]);
            Point end = ExcelUtils.pos2Point(corners[corners.length - 1]);
            for (int row = start.getY(); row <= end.getY(); row++) {
                for (int col = start.getX(); col <= end.getX(); col++) {
                    cells.add(ExcelUtils.xy2Pos(col, row));
                }
            }
        }
        return cells;
    }
}
