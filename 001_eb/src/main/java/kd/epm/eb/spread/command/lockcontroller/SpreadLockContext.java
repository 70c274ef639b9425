/*
 * Holds state for lock commands on the main spreadsheet, and unlike the fixed-area context it can
 * lock cells directly on sheet 0 of the spread manager's book. Locked positions are recorded in
 * lockCells as row to set of columns, which setLockCells can also fill from index pairs or replace
 * wholesale. getAreaStyle still offers the range-based route, registering each new style in
 * areasStyles. The other fields carry the spread manager, template model, form view, process id
 * and type, params and a stop flag between command steps.
 */
package kd.epm.eb.spread.command.lockcontroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

import org.apache.commons.collections4.CollectionUtils;

public class SpreadLockContext {

    private boolean stopcommand = false;
    private IEbSpreadManager ebSpreadManager;
    private ITemplateModel templateModel;
    private List<AreasStyle> areasStyles = new ArrayList<>();

    private Map<String, Object> params = new HashMap<>(16);

    private Long processId;
    private String processType;

    private IFormView formView;

    /**
     * Keys are row indexes and values the locked column indexes of that row; lockAllData and
     * setLockCells(List) change this map in place.
     */
    private Map<Integer, Set<Integer>> lockCells = new HashMap<>(16);

    private boolean isImportData = false;

    public boolean isImportData() {
        return isImportData;
    }

    public void setImportData(boolean importData) {
        isImportData = importData;
    }

    public Map<Integer, Set<Integer>> getLockCells() {
        return lockCells;
    }

    /**
     * Replaces the whole map rather than merging into it, and returns this for chaining.
     */
    public SpreadLockContext setLockCells(Map<Integer, Set<Integer>> lockCells) {
        this.lockCells = lockCells;
        return this;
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

    public SpreadLockContext(IEbSpreadManager ebSpreadManager, ITemplateModel templateModel){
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
     * Walks every cell from the value area start up to, but not including, the real max row and
     * column, then locks it, colors it and records it in lockCells. Example: value start row 2 and
     * real max rows 5 give rows 2, 3 and 4.
     */
    public void lockAllData(String foreColor, String backColor){
        // Same default back color as getAreaStyle uses.
        if(backColor == null){
            backColor = "#FFF8E1";
        }

        ISheet sheet = getEbSpreadManager().getEbook().getSheet(0);
        for(int row = sheet.getValueAreaRowStart(); row < sheet.getRealMaxRows(); row++ ){
            for(int col = sheet.getValueAreaColStart(); col < sheet.getRealMaxCols(); col++){
                StyleCell styleCell = (StyleCell)sheet.getECell(row, col);
                styleCell.setLocked(true);
                if(foreColor != null){ styleCell.setForeColor(foreColor); }
                styleCell.setBackColor(backColor);

                Set<Integer> cols = getLockCells().computeIfAbsent(row, t-> new HashSet<>(16));
                cols.add(col);
            }
        }
    }

    /**
     * Builds and registers a range-based lock style only; it neither touches sheet cells nor
     * records anything in lockCells.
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
     * Merges [row, col] pairs into lockCells; a null or empty list does nothing, and null entries
     * or arrays whose length is not 2 are skipped. Repeated pairs collapse because columns are
     * kept in a set.
     */
    public void setLockCells(List<Integer[]> lockIndex){
        if(CollectionUtils.isEmpty(lockIndex)){
            return;
        }
        for(Integer[] index : lockIndex){
            if((index == null) || (index.length != 2)){
                continue;
            }
            Integer rowIndex = index[0];
            Integer colIndex = index[1];

            Set<Integer> colIndexs = lockCells.computeIfAbsent(rowIndex, t->new HashSet<>(16));
            colIndexs.add(colIndex);
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Same walk as lockAllData(String, String), but it only locks and records cells and leaves
     * their colors unchanged.
     */
    public void lockAllData() {
        ISheet sheet = getEbSpreadManager().getEbook().getSheet(0);
        for(int row = sheet.getValueAreaRowStart(); row < sheet.getRealMaxRows(); row++ ){
            for(int col = sheet.getValueAreaColStart(); col < sheet.getRealMaxCols(); col++){
                StyleCell styleCell = (StyleCell)sheet.getECell(row, col);
                styleCell.setLocked(true);

                Set<Integer> cols = getLockCells().computeIfAbsent(row, t-> new HashSet<>(16));
                cols.add(col);
            }
        }
    }
}
