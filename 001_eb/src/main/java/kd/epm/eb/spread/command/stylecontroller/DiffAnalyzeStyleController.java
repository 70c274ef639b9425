/*
 * Turns a difference-analysis scheme and the rendered sheet into number-format styles for value
 * cells, and shows or hides value rows by refresh state. setCellStyles first settles a
 * decimal-places map and a no-separator set per metric, each taken from the passed display
 * settings, else the scheme's config JSON, else empty, then derives a format per scheme column.
 * When the row dimension is Metric, formats follow the metric found in column 0 of each row;
 * otherwise they follow the scheme column whose index is recorded in the scheme row. All resulting
 * areas go to the container in one setCellStyle call.
 */
package kd.epm.eb.spread.command.stylecontroller;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.utils.MetricUtils;
import kd.epm.eb.olap.enums.DataRowEnum;
import kd.epm.eb.spread.analyze.DiffAnalyzeScheme;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.control.SpreadContainer;
import kd.epm.eb.spread.template.spreadmanager.DiffCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IDiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

public class DiffAnalyzeStyleController {

    /**
     * 设置差异分析中startRow到endRow数据单元格的显示格式
     */
    public static void setCellStyles(int startRow,int endRow,IDiffAnalyzeSpreadManager spreadManager, SpreadContainer spreadContainer, Map<String, Object> displaySettings) {
        // Returns without styling anything when manager, scheme or container is missing.
        if(spreadManager == null || spreadManager.getDiffAnalyzeScheme() == null || spreadContainer == null)return;
        // 是否行上有指标
        boolean isMetricInRow = spreadManager.getRowDimension() != null
                                && SysDimensionEnum.Metric.getNumber().equals(spreadManager.getRowDimension().getNumber());
        DiffAnalyzeScheme scheme = spreadManager.getDiffAnalyzeScheme();
        ISheet sheet = spreadManager.getEbook().getSheet(0);
        //方案列所在行
        int schemeRowIndex = spreadManager.getColCellDimMembers() != null && spreadManager.getColCellDimMembers().size() > 0 ? 1 : 0;
        Map<Integer, String> indexFm = new HashMap<>(16);
        List<DiffAnalyzeScheme.DiffAnalyzeColumn> columns = scheme.getAnalyzeColumns();
        Object configValue = null;
        Map<String, Integer> metricDisplay = null;
        // The assignment inside the condition both reads the setting and checks its type, so a
        // non-map value is ignored and the scheme fallback below applies.
        if( displaySettings != null && (configValue = displaySettings.get("metricdisplay")) instanceof Map) {
            metricDisplay = (Map<String, Integer>)configValue;
        }
        Collection<String> metricDisplay_no_sep = null;
        //未传入显示设置时,使用方案中的配置
        if( metricDisplay == null
                && ( (configValue = scheme.getConfigMap().get("metricdisplay")) instanceof String)
                && StringUtils.isNotEmpty((String) configValue)) {
            metricDisplay = SerializationUtils.fromJsonString((String) configValue, Map.class);
        }
        //都没有配置时使用空配置
        if( metricDisplay == null ){
            metricDisplay = new HashMap<>(16);
        }
        //取默认的配置
        if (spreadManager.getModelCacheHelper() != null) {
            List<Member> metrics = spreadManager.getModelCacheHelper()
                    .getMembers(null, SysDimensionEnum.Metric.getNumber());
            for(Member metric : metrics) {
                if( MetricDataTypeEnum.CURRENCY.getIndex().equals(metric.getDatatype())
                        || MetricDataTypeEnum.NONMONETARY.getIndex().equals(metric.getDatatype())){
                    metricDisplay.putIfAbsent(metric.getNumber(),
                            MetricDataTypeEnum.CURRENCY.getIndex().equals(metric.getDatatype()) ? 2 : 0);
                }
            }
        }

        //不能拼接千分位
        if( displaySettings != null
                && ((configValue = displaySettings.get("metricdisplay_no_sep")) instanceof Collection)) {
            metricDisplay_no_sep = (Collection) configValue;
        }
        if( metricDisplay_no_sep == null
                && ((configValue = scheme.getConfigMap().get("metricdisplay_no_sep")) instanceof String)
                && StringUtils.isNotEmpty((String) configValue)) {
            metricDisplay_no_sep = SerializationUtils.fromJsonString((String) configValue, Collection.class);
        }
        if( metricDisplay_no_sep == null ){
            metricDisplay_no_sep = new HashSet<>(16);
        }
        String metric =null;
        //获取公共维度指标的展示配置
        String commonMetric=null;
        // Takes the first member of a Metric dimension among the common dimensions, used for data
        // columns whose own metric has no display entry.
        if( spreadManager.getCommonDimension() !=null ){
            for(Dimension dimension : spreadManager.getCommonDimension() ){
                if("Metric".equals(dimension.getNumber()) && dimension.getMembers() != null && dimension.getMembers().size()>0){
                    kd.epm.eb.common.model.Member metricMember = dimension.getMembers().get(0);
                    commonMetric = metricMember.getNumber();
                    break;
                }
            }
        }

        for(int i=0;i<columns.size();i++){
            DiffAnalyzeScheme.DiffAnalyzeColumn column = columns.get(i);
            String displayFormat = column.getDisplayFormat();
            //如果是数据类型，按scheme中指标来
            if( DataRowEnum.DATA == column.getDataRow().getDataRowType()) {
                //未设置显示格式时，按指标的显示配置获取
                if( displayFormat == null ){
                    metric = (String)column.getDataRow().getMetas().get("Metric");
                    if( metric != null && metricDisplay.get(metric) != null ){
                        displayFormat = MetricUtils.decimal2FormatStr(
                                metricDisplay.get(metric),
                                metricDisplay_no_sep.contains(metric) );
                    }
                    else if( commonMetric != null ){
                        displayFormat = MetricUtils.decimal2FormatStr(
                                metricDisplay.get(commonMetric),
                                metricDisplay_no_sep.contains(commonMetric) );
                    }
                }
                // With metrics on rows, data columns stay out of indexFm because the per-row
                // formatting below covers them; only non-data columns then get column formats.
                if( !isMetricInRow ){
                    indexFm.put(i, displayFormat);
                }
            }
            else{
                // Non-data columns keep their own display format, possibly null, which
                // setFormatByColIndex replaces with #,##0.00.
                indexFm.put(i, column.getDisplayFormat()); //数据单元格外的
            }
        }
        // Counts both ends, e.g. startRow 5 and endRow 9 give 5 rows.
        int rows = endRow - startRow + 1;
        List<AreasStyle> areasStyles = new LinkedList<>();
        if( isMetricInRow ){
            //行上指标设置格式
            int cols = sheet.getRealMaxCols();
            String metricInRow = null;
            //行上是指标维度
            for (int row = startRow; row <= endRow; row++) {
                ECell rowCell = sheet.getECellNotAdd(row, 0);
                if (rowCell != null) {
                    // Only the first row needs the upward search, since later rows inherit from
                    // rows already scanned; the search starts at the row itself and stops at the
                    // first Metric cell.
                    if( row == startRow ){
                        if(!"Metric".equals(rowCell.getUserObject("dimnumber"))){
                            //向上查找到指标维度为止
                            for(int k=row;k>=0;k--) {
                                ECell kCell = sheet.getECellNotAdd(k, 0);
                                if( kCell != null
                                        && "Metric".equals(kCell.getUserObject("dimnumber"))){
                                    metricInRow = (String)kCell.getUserObject("memnumber");
                                    break;
                                }
                            }
                        }
                    }
                    if( "Metric".equals(rowCell.getUserObject("dimnumber"))){
                        metricInRow = (String)rowCell.getUserObject("memnumber");
                    }
                    if( metricInRow != null ) {
                        String fm = MetricUtils.decimal2FormatStr(
                                metricDisplay.get(metricInRow),
                                metricDisplay_no_sep.contains(metricInRow) );
                        // When MetricUtils yields no format, the row falls back to #,##0.00.
                        if( fm == null ){
                            fm ="#,##0.00";
                        }
                        // Starts at column 1, skipping the header column 0, and spans the rest of
                        // the sheet's used columns.
                        AreasStyle areasStyle = new AreasStyle(Collections.singletonList(new CellArea(row,1,1,cols - 1)),
                                new CellStyleInfo().ofFm(fm));
                        areasStyles.add(areasStyle);
                    }
                }
            }
            // Called only when non-data columns exist, since data columns were already styled row
            // by row.
            if (!indexFm.isEmpty())
                setFormatByColIndex(startRow, sheet, schemeRowIndex, indexFm, rows, areasStyles);
        }
        else {
            setFormatByColIndex(startRow, sheet, schemeRowIndex, indexFm, rows, areasStyles);
        }
        spreadContainer.setCellStyle(areasStyles);
    }

    /**
     * Walks every used column of the scheme row, reads the scheme column index stored there, and
     * adds an area one column wide and rows tall for each index with an entry. The area starts no
     * higher than the row after the scheme row: startRow 0 with schemeRowIndex 1 starts at row 2,
     * while startRow 5 starts at 5.
     */
    private static void setFormatByColIndex(int startRow, ISheet sheet, int schemeRowIndex, Map<Integer, String> indexFm, int rows, List<AreasStyle> areasStyles) {
        if(sheet == null || indexFm == null || areasStyles == null)return;
        for (int col = 0; col < sheet.getRealMaxCols(); col++) {
            //方案行单元格记录了对应的方案列序号
            ECell colCell = sheet.getECellNotAdd(schemeRowIndex, col);
            if (colCell != null) {
                Integer indexInGroup = (Integer) colCell.getUserObject("index");
                if (indexInGroup != null && indexFm.containsKey(indexInGroup)) {
                    String fm = indexFm.get(indexInGroup);
                    if (fm == null) {
                        fm = "#,##0.00";
                    }
                    AreasStyle areasStyle = new AreasStyle(Collections.singletonList(new CellArea(
                                    startRow > schemeRowIndex ? startRow : schemeRowIndex + 1,
                                    col, rows, 1)),
                            new CellStyleInfo().ofFm(fm));
                    areasStyles.add(areasStyle);
                }
            }
        }
    }

    /**
     * Parses configJson as a map, reads its metricdisplay entry as a JSON string and parses that
     * into a second map; returns null when either string is empty.
     */
    private static Map<String, Object> getMetricDisplay(String configJson) {
        if(StringUtils.isNotEmpty(configJson)) {
            Map<String, Object> configMap = SerializationUtils.fromJsonString(configJson, Map.class);
            String metricDisplayStr = (String)configMap.get("metricdisplay");
            if(StringUtils.isNotEmpty(metricDisplayStr)) {
                return SerializationUtils.fromJsonString(metricDisplayStr, Map.class);
            }
        }
        return null;
    }

    /**
     * Shows value rows whose row member was refreshed and hides the rest, from valueRowStart up to
     * but excluding valueRowEnd. Both visibility calls run, so rows hidden by an earlier pass
     * reappear once refreshed.
     */
    public static void hideEmptyRows(IDiffAnalyzeSpreadManager spreadManager, SpreadContainer spreadContainer) {
        if(spreadManager == null || spreadManager.getEbook() == null || spreadContainer == null) return;

        List<Integer> emptyRows = new LinkedList<>();
        List<Integer> dataRows = new LinkedList<>();
        List<DiffCellDimMember> rowCellDimMembers = spreadManager.getRowCellDimMembers();
        if (rowCellDimMembers != null) {
            int row = spreadManager.getValueRowStart();
            int valueRowEnd = spreadManager.getValueRowEnd();
            // rowCellDimMembers is indexed by sheet row, so the loop also stops at its size.
            while (row < valueRowEnd && row < rowCellDimMembers.size()) {
                DiffCellDimMember rowCellDimMember = rowCellDimMembers.get(row);
                boolean isRefreshedWithRow = rowCellDimMember.isRefreshed();
                if (isRefreshedWithRow) {
                    dataRows.add(row);
                } else {
                    emptyRows.add(row);
                }
                row++;
            }
        }

        if(emptyRows.size() > 0){
            spreadContainer.setRowsVisible(emptyRows, false);
        }
        if(dataRows.size() > 0){
            spreadContainer.setRowsVisible(dataRows, true);
        }
    }

    /**
     * 显示所有数值行
     */
    public static void showEmptyRows (IDiffAnalyzeSpreadManager spreadManager,SpreadContainer spreadContainer) {
        // Makes every row from valueRowStart up to but excluding valueRowEnd visible in one call,
        // regardless of refresh state; an end at or below the start sends an empty list.
        if(spreadManager == null || spreadContainer == null)return;

        List<Integer> rows = new LinkedList<>();
        int row = spreadManager.getValueRowStart();
        int valueRowEnd = spreadManager.getValueRowEnd();
        while(row < valueRowEnd) {
            rows.add(row);
            row++;
        }
        spreadContainer.setRowsVisible(rows, true);
    }

}
