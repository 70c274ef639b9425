/*
 * Holds the per-report state behind IEbSpreadManager: model and dataset ids, display flags,
 * process ids, caches, formulas and partition lists, mostly through plain getters and setters.
 * buildReportManager calls initModelObj, which sets the model object and dimension views that
 * getModelCacheHelper and resolvePageMemberScope read, so one of them must run before those
 * lookups. Partition lookups pair a dimension list with the member list of one sheet row or column
 * by position. Final collections are filled in place by callers; the others can be replaced
 * through setters.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.ebSpread.util.DataAndJsonTranslator;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * The state of one open report. buildReportManager lays a fixed template out on a one-sheet book:
 * one MultiAreaManager per area, the value area of the sheet starting at the first values of any
 * area. Partition members are kept per sheet row (rows) and per sheet column (columns), each list
 * in the order of the partition dimensions.
 */
public class EbSpreadManager implements IEbSpreadManager {

    private static final long serialVersionUID = 1L;

    /** Separates the member numbers in the keys of the data to delete. */
    private static final String DELETE_SEPAR = "#";

    /**
     * Replaced by a new one-sheet book each time buildReportManager runs.
     */
    private IEBook ebook;
    private IBaseEntry modelobj;
    private Long busModelid;
    private Long datasetid;
    private Long reportProcessId;
    private Long processId;
    private String processType;
    private String varFlagStr;
    private boolean showNumber;
    private boolean showMetricNumber;
    private boolean showProperty;
    private boolean preview;
    private boolean rowSpan;
    private int dimMemDefaultDisplayType;
    private IMemberPermCache memberPerm;
    private IBgmdDataLockCache dataLock;
    /**
     * Cleared and refilled by buildReportManager, with one manager per area in the template's area
     * order.
     */
    private final List<MultiAreaManager> multiAreaManagers = new ArrayList<>();
    private final Map<String, Integer> metricDatatypeMap = new HashMap<>();
    private final Map<String, Set<String>> alldimensionWithMembers = new HashMap<>();
    private final Map<String, Set<String>> floatMembers = new HashMap<>();
    /**
     * Keyed by page dimension number. The linked map keeps the template's entry order.
     */
    private final Map<String, PageViewDimMember> pageViewDims = new LinkedHashMap<>();
    private Set<String> toDeleteData = new HashSet<>();
    /**
     * In each inner list, position i holds the member for dimension i of colpartitionDims; the row
     * lists follow the same rule.
     */
    private List<List<CellDimMember>> colpartitionDimMems = new ArrayList<>();
    private List<String> colpartitionDims = new ArrayList<>();
    private List<List<CellDimMember>> rowpartitionDimMems = new ArrayList<>();
    private List<String> rowpartitionDims = new ArrayList<>();
    private Map<String, List<Long>> approveBillDimMembers = new HashMap<>();
    /**
     * initModelObj replaces this with a copy of the model's map, while setDimemsionViews stores
     * the given map itself.
     */
    private Map<String, Long> dimemsionViews = new HashMap<>();
    private final Map<Integer, List<ECell>> indentcells = new HashMap<>();
    private final Map<Integer, Boolean> indentParents = new HashMap<>();
    private Map<String, Map<String, String>> formulaMap = new HashMap<>();
    private Map<String, Map<String, String>> outAreaHyperLink = new HashMap<>();

    @Override
    public void buildReportManager(ITemplateModel model) {
        // Runs first, so the model object and dimension views are set before the sheet is built.
        initModelObj(model);
        // Clearing drops page members left from an earlier build. A later entry with the same
        // dimension number replaces an earlier one.
        pageViewDims.clear();
        for (IViewPointDimensionEntry entry : model.getPagemembentry()) {
            IDimensionMember m = entry.getMember();
            pageViewDims.put(entry.getDimension().getNumber(),
                    new PageViewDimMember(m.getId(), m.getName(), m.getNumber(), m.getScope()));
        }
        multiAreaManagers.clear();
        // The sheet is created for any template, so a template that is not a FixTemplateModel
        // still gets a book with one sheet.
        ESheet sheet = new ESheet(DataAndJsonTranslator.DEFAULT_SHEET_NAME);
        if (model instanceof FixTemplateModel) {
            // Both starts begin at MAX_VALUE so the first area's start wins the first min. For
            // areas whose data rows start at 5 and 3, the row start is 3. Rows and columns are
            // minimized separately, so they may come from different areas.
            int rowStart = Integer.MAX_VALUE;
            int colStart = Integer.MAX_VALUE;
            for (IMultiAreaSetting area : ((FixTemplateModel) model).getAreaRangeEntries()) {
                MultiAreaManager manager = new MultiAreaManager(area);
                multiAreaManagers.add(manager);
                rowStart = Math.min(rowStart, manager.getValueAreaStart().getData_row_start());
                colStart = Math.min(colStart, manager.getValueAreaStart().getData_col_start());
                MultiAreaManager.AreaRange range = manager.getAreaRange();
                // Both bounds are inclusive. The result of getECell is discarded; the loop runs
                // only for the call's effect on the sheet at every position in the area.
                for (int row = range.getY_start(); row <= range.getY_end(); row++) {
                    for (int col = range.getX_start(); col <= range.getX_end(); col++) {
                        sheet.getECell(row, col);
                    }
                }
            }
            // Without areas both starts are still MAX_VALUE, so the sheet's value area is left
            // unset.
            if (!multiAreaManagers.isEmpty()) {
                sheet.setValueAreaRowStart(rowStart);
                sheet.setValueAreaColStart(colStart);
            }
        }
        ebook = new EBook();
        ebook.addSheet(sheet);
    }

    @Override
    public void initModelObj(ITemplateModel model) {
        modelobj = model.getModelobj();
        datasetid = model.getDatasetId();
        // The HashMap copy constructor throws on a null map, so the model must supply views. Later
        // changes to the model's map do not reach this copy.
        dimemsionViews = new HashMap<>(model.getDimemsionViews());
    }

    /**
     * The members of each page dimension's range, in the dimension's view.
     */
    @Override
    public Map<String, Set<Member>> resolvePageMemberScope(ITemplateModel model) {
        // The linked map and sets keep the page entries' order and the order of the members the
        // cache returns.
        Map<String, Set<Member>> scope = new LinkedHashMap<>();
        // getModelCacheHelper returns null before a model object is set, so the getMember call
        // below would throw; initModelObj or setModelobj must run first.
        IModelCacheHelper cache = getModelCacheHelper();
        for (IViewPointDimensionEntry entry : model.getPagemembentry()) {
            String dim = entry.getDimension().getNumber();
            IDimensionMember m = entry.getMember();
            // A dimension with no view entry passes null as its view id, and a repeated dimension
            // number replaces the earlier set.
            scope.put(dim, new LinkedHashSet<>(cache.getMember(dim, dimemsionViews.get(dim), m.getNumber(), m.getScope())));
        }
        return scope;
    }

    @Override
    public IModelCacheHelper getModelCacheHelper() {
        // Looks up the model's cache by the model object's id, and returns null when no model
        // object is set.
        return modelobj == null ? null : ModelCacheContext.getOrCreate(modelobj.getId());
    }

    @Override
    public Map<String, CellDimMember> getColpartitionDimMemsByCol(Integer col) {
        return partitionMembers(colpartitionDims, colpartitionDimMems, col);
    }

    @Override
    public Map<String, CellDimMember> getRowpartitionDimMemsByRow(Integer row) {
        return partitionMembers(rowpartitionDims, rowpartitionDimMems, row);
    }

    /**
     * Returns an empty map for a null, negative or out-of-range index, or a null line. Otherwise
     * it pairs dimensions and members by position up to the shorter list and skips null members.
     * For dims [A, B] and line [m1], the result is {A: m1}.
     */
    private static Map<String, CellDimMember> partitionMembers(List<String> dims, List<List<CellDimMember>> members, Integer index) {
        Map<String, CellDimMember> result = new LinkedHashMap<>();
        if (index != null && index >= 0 && index < members.size() && members.get(index) != null) {
            List<CellDimMember> line = members.get(index);
            for (int i = 0; i < dims.size() && i < line.size(); i++) {
                if (line.get(i) != null) {
                    result.put(dims.get(i), line.get(i));
                }
            }
        }
        return result;
    }

    /**
     * Whether the header of the cell's row or column combines members of several dimensions.
     */
    @Override
    public boolean isDimensionCombine(int row, int col) {
        // A row or column counts as combined only when more than one non-null member pairs with a
        // dimension. For example, a row with members for two row dimensions returns true whatever
        // its column holds.
        return getRowpartitionDimMemsByRow(row).size() > 1 || getColpartitionDimMemsByCol(col).size() > 1;
    }

    @Override
    public boolean isDimensionCombine(ECell cell) {
        return isDimensionCombine(cell.getRow(), cell.getCol());
    }

    /**
     * The place of the Metric dimension among the row partition dimensions; null when not there.
     */
    @Override
    public Integer getMetricRowIndex() {
        // indexOf gives the first position. For row dimensions [X, Metric] the result is 1;
        // without Metric it is null, not -1.
        int index = rowpartitionDims.indexOf(SysDimensionEnum.Metric.getNumber());
        return index < 0 ? null : index;
    }

    @Override
    public Integer getMetricColIndex() {
        int index = colpartitionDims.indexOf(SysDimensionEnum.Metric.getNumber());
        return index < 0 ? null : index;
    }

    @Override
    public String getDeleteSepar() {
        // Returns the "#" separator used between member numbers in the keys of toDeleteData.
        return DELETE_SEPAR;
    }

    @Override
    public List<MultiAreaManager> getMultiAreaManager() {
        return multiAreaManagers;
    }

    @Override
    public IEBook getEbook() {
        return ebook;
    }

    @Override
    public void setEbook(IEBook ebook) {
        this.ebook = ebook;
    }

    @Override
    public Map<String, Integer> getMetricDatatypeMap() {
        return metricDatatypeMap;
    }

    @Override
    public Map<String, Set<String>> getAlldimensionWithMembers() {
        return alldimensionWithMembers;
    }

    @Override
    public Map<String, Set<String>> getFloatMembers() {
        return floatMembers;
    }

    @Override
    public IBaseEntry getModelobj() {
        return modelobj;
    }

    @Override
    public void setModelobj(IBaseEntry cacheModelobj) {
        this.modelobj = cacheModelobj;
    }

    @Override
    public Map<String, PageViewDimMember> getPageViewDims() {
        return pageViewDims;
    }

    @Override
    public Set<String> getToDeleteData() {
        return toDeleteData;
    }

    @Override
    public void setToDeleteData(Set<String> deleteData) {
        // Replaces the set itself, so later changes to the caller's set are seen here.
        this.toDeleteData = deleteData;
    }

    @Override
    public List<List<CellDimMember>> getColpartitionDimMems() {
        return colpartitionDimMems;
    }

    @Override
    public void setColpartitionDimMems(List<List<CellDimMember>> colpartitionDimMembers) {
        // The stored list must match colpartitionDims by position for getColpartitionDimMemsByCol
        // to pair them correctly.
        this.colpartitionDimMems = colpartitionDimMembers;
    }

    @Override
    public List<String> getColpartitionDims() {
        return colpartitionDims;
    }

    @Override
    public void setColpartitionDims(List<String> colpartitiondims) {
        // Changing the dimension order without reordering the member lists would pair members with
        // the wrong dimensions.
        this.colpartitionDims = colpartitiondims;
    }

    @Override
    public List<List<CellDimMember>> getRowpartitionDimMems() {
        return rowpartitionDimMems;
    }

    @Override
    public void setRowpartitionDimMems(List<List<CellDimMember>> rowpartitionDimMembers) {
        this.rowpartitionDimMems = rowpartitionDimMembers;
    }

    @Override
    public List<String> getRowpartitionDims() {
        return rowpartitionDims;
    }

    @Override
    public void setRowpartitionDims(List<String> rowpartitiondims) {
        this.rowpartitionDims = rowpartitiondims;
    }

    @Override
    public boolean isShowNumber() {
        return showNumber;
    }

    @Override
    public void setShowNumber(boolean isShowNumber) {
        this.showNumber = isShowNumber;
    }

    @Override
    public boolean isShowMetricNumber() {
        return showMetricNumber;
    }

    @Override
    public void setShowMetricNumber(boolean isShowMetricNumber) {
        this.showMetricNumber = isShowMetricNumber;
    }

    @Override
    public Map<String, List<Long>> getApproveBillDimMembers() {
        return approveBillDimMembers;
    }

    @Override
    public void setApproveBillDimMembers(Map<String, List<Long>> approveBillDimMembers) {
        this.approveBillDimMembers = approveBillDimMembers;
    }

    @Override
    public IMemberPermCache getMemberPerm() {
        return memberPerm;
    }

    @Override
    public IBgmdDataLockCache getDataLock() {
        return dataLock;
    }

    @Override
    public Map<Integer, List<ECell>> getIndentcells() {
        return indentcells;
    }

    @Override
    public Map<Integer, Boolean> getIndentParents() {
        return indentParents;
    }

    @Override
    public boolean isRowSpan() {
        return rowSpan;
    }

    @Override
    public void setRowSpan(boolean rowSpan) {
        this.rowSpan = rowSpan;
    }

    @Override
    public Map<String, Long> getDimemsionViews() {
        return dimemsionViews;
    }

    @Override
    public void setDimemsionViews(Map<String, Long> dimemsionViews) {
        // Stores the map as given, unlike initModelObj, which copies it; resolvePageMemberScope
        // reads whichever map is current.
        this.dimemsionViews = dimemsionViews;
    }

    @Override
    public boolean isShowProperty() {
        return showProperty;
    }

    @Override
    public void setShowProperty(boolean isShowProperty) {
        this.showProperty = isShowProperty;
    }

    @Override
    public Long getBusModelid() {
        return busModelid;
    }

    @Override
    public void setBusModelid(Long busModelid) {
        this.busModelid = busModelid;
    }

    @Override
    public Long getDatasetid() {
        return datasetid;
    }

    @Override
    public void setDatasetid(Long datasetid) {
        this.datasetid = datasetid;
    }

    @Override
    public Long getReportProcessId() {
        return reportProcessId;
    }

    @Override
    public void setReportProcessId(Long reportProcessId) {
        this.reportProcessId = reportProcessId;
    }

    @Override
    public Long getProcessId() {
        return processId;
    }

    @Override
    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    @Override
    public String getProcessType() {
        return processType;
    }

    @Override
    public void setProcessType(String processType) {
        this.processType = processType;
    }

    @Override
    public String getVarFlagStr() {
        return varFlagStr;
    }

    @Override
    public void setVarFlagStr(String varFlagStr) {
        this.varFlagStr = varFlagStr;
    }

    /**
     * Reads the preview field set by setIsPreview; it is false until set.
     */
    @Override
    public boolean getIsPreview() {
        return preview;
    }

    @Override
    public void setIsPreview(boolean isPreview) {
        this.preview = isPreview;
    }

    @Override
    public Map<String, Map<String, String>> getFormulaMap() {
        return formulaMap;
    }

    @Override
    public void setFormulaMap(Map<String, Map<String, String>> formulaMap) {
        this.formulaMap = formulaMap;
    }

    @Override
    public Map<String, Map<String, String>> getOutAreaHyperLink() {
        return outAreaHyperLink;
    }

    @Override
    public void setOutAreaHyperLink(Map<String, Map<String, String>> outAreaHyperLinks) {
        this.outAreaHyperLink = outAreaHyperLinks;
    }

    @Override
    public int getDimMemDefaultDisplayType() {
        return dimMemDefaultDisplayType;
    }

    @Override
    public void setDimMemDefaultDisplayType(int dimMemDefaultDisplayType) {
        this.dimMemDefaultDisplayType = dimMemDefaultDisplayType;
    }
}
