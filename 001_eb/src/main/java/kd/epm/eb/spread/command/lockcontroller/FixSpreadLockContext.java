/*
 * Collects lock styling for fixed-area spreadsheet commands without touching cells: each lock
 * method computes cell ranges relative to a MultiAreaManager's data start and appends them to an
 * AreasStyle. Every getAreaStyle call also registers a new AreasStyle in areasStyles, which
 * callers read back through getAreasStyles. Each range is a CellArea of start row, start column,
 * row count and column count. Alongside, the context carries the spread manager, template model,
 * form view, process id and type, free-form params and a stop flag between command steps.
 */
package kd.epm.eb.spread.command.lockcontroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

public class FixSpreadLockContext {

    /**
     * Set by command steps to halt the rest of a command; this class only stores it.
     */
    private boolean stopcommand = false;
    private IEbSpreadManager ebSpreadManager;
    private ITemplateModel templateModel;
    /**
     * Filled only through the getAreaStyle overloads; each entry gets its own range list.
     */
    private List<AreasStyle> areasStyles = new ArrayList<>();

    /**
     * Shared bag of values passed between command steps; setParams replaces the whole map rather
     * than merging.
     */
    private Map<String, Object> params = new HashMap<>(16);

    private Long processId;
    private String processType;

    private IFormView formView;

    private boolean isImportData = false;

    public boolean isImportData() {
        return isImportData;
    }

    public void setImportData(boolean importData) {
        isImportData = importData;
    }

    public Long getProcessId() {
        return processId;
    }

    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public FixSpreadLockContext(IEbSpreadManager ebSpreadManager, ITemplateModel templateModel){
        this.ebSpreadManager = ebSpreadManager;
        this.templateModel = templateModel;
    }

    public boolean isStopcommand() {
        return stopcommand;
    }

    public void setStopcommand(boolean stopcommand) {
        this.stopcommand = stopcommand;
    }

    public IEbSpreadManager getEbSpreadManager() {
        return ebSpreadManager;
    }

    public void setEbSpreadManager(IEbSpreadManager ebSpreadManager) {
        this.ebSpreadManager = ebSpreadManager;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }

    public void setTemplateModel(ITemplateModel templateModel) {
        this.templateModel = templateModel;
    }

    public List<AreasStyle> getAreasStyles() {
        return areasStyles;
    }

    public IFormView getFormView() {
        return formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    /**
     * Locks every area's data block, from its data start to the end of its area range, under one
     * shared AreasStyle. Example: data start row 3 and y_end 10 give 10 - 3 + 1 = 8 rows.
     */
    public void lockAllData(String foreColor, String backColor){
        AreasStyle areasStyle = null;
        for(MultiAreaManager multiAreaManager: this.ebSpreadManager.getMultiAreaManager()){

            MultiAreaManager.ValueArea valueAreaPoint = multiAreaManager.getValueAreaStart();

            int rows = multiAreaManager.getAreaRange().getY_end() - valueAreaPoint.getData_row_start() + 1;
            int cols = multiAreaManager.getAreaRange().getX_end() - valueAreaPoint.getData_col_start() + 1;

            //把行、列、合的锁住
            CellArea cellArea = new CellArea(valueAreaPoint.getData_row_start(), valueAreaPoint.getData_col_start(), rows, cols);

            //背景色
            if(areasStyle == null){
                // The style kind is decided by the first area alone: if that area is user-styled,
                // every later area also gets the colorless style. With no areas, nothing is added
                // to areasStyles.
                areasStyle = multiAreaManager.isUserStyle() ? getAreaStyle(): getAreaStyle(foreColor, backColor);
            }
            areasStyle.getRange().add(cellArea);
        }
    }

    /**
     * Same as the two-argument form, but non-user-styled areas get a fixed back color in place of
     * getAreaStyle's default and no fore color.
     */
    public void lockAllData(){
        AreasStyle areasStyle = null;
        for(MultiAreaManager multiAreaManager: this.ebSpreadManager.getMultiAreaManager()){

            MultiAreaManager.ValueArea valueAreaPoint = multiAreaManager.getValueAreaStart();

            int rows = multiAreaManager.getAreaRange().getY_end() - valueAreaPoint.getData_row_start() + 1;
            int cols = multiAreaManager.getAreaRange().getX_end() - valueAreaPoint.getData_col_start() + 1;

            //把行、列、合的锁住
            CellArea cellArea = new CellArea(valueAreaPoint.getData_row_start(), valueAreaPoint.getData_col_start(), rows, cols);

            //背景色
            if(areasStyle == null){
                areasStyle = multiAreaManager.isUserStyle() ? getAreaStyle() : getAreaStyle(null, "#E6E8EE");
            }
            areasStyle.getRange().add(cellArea);
        }
    }

    /**
     * 锁定一行/一列
     * @param foreColor 前景色
     * @param backColor 背景
     * @param rowcol
     * @param isrow
     * @param multiAreaManager
     */
    public void lockRowCol(String foreColor, String backColor, int rowcol, MultiAreaManager multiAreaManager, boolean isrow){
        // A new AreasStyle is registered on every call, even for the same manager, so repeated
        // calls add separate entries to areasStyles.
        AreasStyle areasStyle = multiAreaManager.isUserStyle() ? getAreaStyle():getAreaStyle(foreColor, backColor);

            MultiAreaManager.ValueArea valueAreaPoint = multiAreaManager.getValueAreaStart();

            int rows = multiAreaManager.getAreaRange().getY_end() - valueAreaPoint.getData_row_start() + 1;
            int cols = multiAreaManager.getAreaRange().getX_end() - valueAreaPoint.getData_col_start() + 1;


            CellArea cellArea;
            // rowcol is an offset from the data start: with data start row 3 and rowcol 2, row 5
            // is locked across all cols columns; otherwise one whole column of rows cells is
            // locked.
            if(isrow){
                cellArea = new CellArea(valueAreaPoint.getData_row_start() + rowcol, valueAreaPoint.getData_col_start(), 1, cols);
            }else{
                cellArea = new CellArea(valueAreaPoint.getData_row_start(), valueAreaPoint.getData_col_start() + rowcol, rows, 1);
            }

            areasStyle.getRange().add(cellArea);
    }

    /**
     * Locks cells one by one as 1x1 areas: each index in locks covers a whole row (isrow) or
     * column, and lockRowCols maps a row (isrow) or column offset to the other-axis offsets to
     * lock. Both may be null, and the style is still registered with an empty range.
     */
    public void lockRowCol(String foreColor, String backColor, MultiAreaManager multiAreaManager, boolean isrow, Set<Integer> locks, Map<Integer, Set<Integer>> lockRowCols){
        AreasStyle areasStyle = multiAreaManager.isUserStyle() ? getAreaStyle():getAreaStyle(foreColor, backColor);

        MultiAreaManager.ValueArea valueAreaPoint = multiAreaManager.getValueAreaStart();

        int rows = multiAreaManager.getAreaRange().getY_end() - valueAreaPoint.getData_row_start() + 1;
        int cols = multiAreaManager.getAreaRange().getX_end() - valueAreaPoint.getData_col_start() + 1;


        // Number of cells along one locked line: a row spans cols columns, a column spans rows
        // rows.
        int size = isrow? cols : rows;

        if(locks != null){
            for (Integer lock : locks) {
                for (int i = 0; i < size; i++) {
                    // Example with isrow, data start (3, 2), lock 1 and cols 4: cells (4, 2), (4,
                    // 3), (4, 4) and (4, 5).
                    areasStyle.getRange().add(new CellArea(valueAreaPoint.getData_row_start() + (isrow ? lock : i), valueAreaPoint.getData_col_start() + (isrow ? i: lock), 1, 1));
                }
            }
        }

        if(lockRowCols != null){
            for(Map.Entry<Integer, Set<Integer>> entry : lockRowCols.entrySet()){
                Integer lock = entry.getKey();
                Set<Integer> set = entry.getValue();
                for (Integer i : set) {
                    areasStyle.getRange().add(new CellArea(valueAreaPoint.getData_row_start() + (isrow ? lock : i), valueAreaPoint.getData_col_start() + (isrow ? i: lock), 1, 1));
                }
            }
        }

    }

    /**
     * Locks a single cell at the given row and column offsets from the data start.
     */
    public void lockRowCol(String foreColor, String backColor, int row, int col, MultiAreaManager multiAreaManager){
        AreasStyle areasStyle = multiAreaManager.isUserStyle() ? getAreaStyle():getAreaStyle(foreColor, backColor);

            MultiAreaManager.ValueArea valueAreaPoint = multiAreaManager.getValueAreaStart();

            areasStyle.getRange().add(new CellArea(valueAreaPoint.getData_row_start() + row, valueAreaPoint.getData_col_start() + col, 1, 1));
    }

    /**
     * A null backColor is replaced by a default color and a null foreColor leaves the fore color
     * unset; the style joins areasStyles before it is returned, so callers only have to fill its
     * range.
     */
    public AreasStyle getAreaStyle(String foreColor, String backColor){
        if(backColor == null){
            backColor = "#FFF8E1";
        }

        AreasStyle areasStyle = new AreasStyle();
        CellStyleInfo cellStyleInfo = new CellStyleInfo();
        cellStyleInfo.setBkc(backColor);

        if(foreColor != null){
            cellStyleInfo.setFrc(foreColor);
        }
        cellStyleInfo.setL(true);
        areasStyle.setStyle(cellStyleInfo);
        areasStyle.setRange(new ArrayList<>());
        areasStyles.add(areasStyle);
        return areasStyle;
    }

    /**
     * Variant without colors, used for user-styled areas; it is registered in areasStyles the same
     * way.
     */
    public AreasStyle getAreaStyle(){
        AreasStyle areasStyle = new AreasStyle();
        CellStyleInfo cellStyleInfo = new CellStyleInfo();
        cellStyleInfo.setL(true);
        areasStyle.setStyle(cellStyleInfo);
        areasStyle.setRange(new ArrayList<>());
        areasStyles.add(areasStyle);
        return areasStyle;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
