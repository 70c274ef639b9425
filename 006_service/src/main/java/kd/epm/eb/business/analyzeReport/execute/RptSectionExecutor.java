/*
 * Runs the sections listed in the context one by one and collects per-section errors and, when
 * asked, an XSSF workbook. execute computes every variable of a section through value, which
 * builds a dimension-to-member filter and sums the cells the OLAP query returns. given looks up
 * parameter and dimension-variable names in the context's maps and throws KDBizException when one
 * has no value. execute catches that exception and records the message under the section id, so
 * that section gets no sheet.
 */
package kd.epm.eb.business.analyzeReport.execute;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.analyzeReport.context.RptSectionExecContext;
import kd.epm.eb.business.analyzeReport.service.AnalyseReportUtil;
import kd.epm.eb.common.analysereport.constants.VariableTypeEnum;
import kd.epm.eb.common.analysereport.pojo.section.RptSectionExecResult;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.olap.service.OlapCommService;
import kd.epm.eb.olap.service.request.QueryRequest;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Executes report sections on the cube: each variable of a section is the sum of the cells of its
 * dataset on its members, the parameter dimensions taking the members given for the run. A section
 * whose definition cannot be filled fails alone; the others go to the workbook, one sheet each
 * (variable, value).
 */
public class RptSectionExecutor {

    public RptSectionExecResult execute(RptSectionExecContext context) {
        RptSectionExecResult result = new RptSectionExecResult();
        // With no workbook wanted this stays null, and every sheet-writing step below is skipped.
        Workbook workbook = context.isNeedWorkbook() ? new XSSFWorkbook() : null;
        for (Long sectionId : context.getRptSectionIds()) {
            DynamicObject section = BusinessDataServiceHelper.loadSingle(sectionId, VariableTypeEnum.RptSection.getMetadata());
            // A missing section is recorded under its id and the run goes on with the next one.
            if (section == null) {
                result.getErrorSectionInfo().put(sectionId, ResManager.loadResFormat("章节%1不存在。", "RptSectionExecutor_0", "epm-eb-business", sectionId));
                continue;
            }
            // A LinkedHashMap keeps the rows in variable order. All values are computed before any
            // sheet is written, so a failing section leaves no partial sheet.
            Map<String, BigDecimal> values = new LinkedHashMap<>();
            try {
                for (DynamicObject variable : section.getDynamicObjectCollection("variables")) {
                    values.put(variable.getString("varname"), value(context, section, variable));
                }
            } catch (KDBizException e) {
                result.getErrorSectionInfo().put(sectionId, e.getMessage());
                continue;
            }
            if (workbook != null) {
                Sheet sheet = workbook.createSheet(section.getString("number"));
                Row header = sheet.createRow(0);
                header.createCell(0).setCellValue(ResManager.loadKDString("变量", "RptSectionExecutor_1", "epm-eb-business"));
                header.createCell(1).setCellValue(ResManager.loadKDString("值", "RptSectionExecutor_2", "epm-eb-business"));
                for (Map.Entry<String, BigDecimal> entry : values.entrySet()) {
                    // After the header getLastRowNum is 0, so the first variable goes to row 1.
                    Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                    row.createCell(0).setCellValue(entry.getKey());
                    row.createCell(1).setCellValue(entry.getValue().doubleValue());
                }
            }
        }
        // If every section failed, or none was listed, the result carries no workbook.
        if (workbook != null && workbook.getNumberOfSheets() > 0) {
            result.setWorkbook(workbook);
        }
        return result;
    }

    private static BigDecimal value(RptSectionExecContext context, DynamicObject section, DynamicObject variable) {
        Map<String, Set<String>> filters = new LinkedHashMap<>();
        // Each non-blank, trimmed dimension number takes the member given for the run. For
        // example, "Entity, ,Period" filters on Entity and Period.
        for (String dim : section.getString("refparamdimnums").split(",")) {
            if (!dim.trim().isEmpty()) {
                filters.put(dim.trim(), Collections.singleton(given(context.getParamDimValues(), dim.trim())));
            }
        }
        // Items are put after the parameter dimensions, so an item on the same dimension replaces
        // that filter. For example, "Entity:$org" sets Entity to the value of variable "org".
        for (String[] item : AnalyseReportUtil.memberItems(variable.getString("members"))) {
            String member = AnalyseReportUtil.isDimVar(item[1]) ? given(context.getDimVarValues(), item[1].substring(1)) : item[1];
            filters.put(item[0], Collections.singleton(member));
        }
        BigDecimal value = BigDecimal.ZERO;
        // Only BigDecimal cell values are added; with no such cells the result is ZERO.
        for (BGCell cell : OlapCommService.getInstance().queryList(new QueryRequest(context.getModelId(), variable.getLong("dataset"), filters))) {
            if (cell.getValue() instanceof BigDecimal) {
                value = value.add((BigDecimal) cell.getValue());
            }
        }
        return value;
    }

    private static String given(Map<String, String> values, String name) {
        String member = values.get(name);
        // An empty string counts as no value, just like an absent key.
        if (member == null || member.isEmpty()) {
            throw new KDBizException(ResManager.loadResFormat("参数“%1”没有取值。", "RptSectionExecutor_3", "epm-eb-business", name));
        }
        return member;
    }
}
