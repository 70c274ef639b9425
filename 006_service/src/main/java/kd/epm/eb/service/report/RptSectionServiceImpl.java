/*
 * Sends change notices for analysis-report sections to a remote "far" service, builds the
 * per-section map of referenced dimension variables and parameter dimensions, and runs a single
 * section on request. For events other than DELETE, notify4Change2Bcm calls getRefDimParams to
 * build that map. execRptSection turns a JSON parameter into an RptSectionExecContext and passes
 * it to RptSectionExecutor. It writes any workbook the executor returns to a file, then puts
 * section errors, a global error and the file URL into an RptSectionExecMsResult that it returns
 * as JSON. Both JSON-producing methods log their input and output through handleLogBySign.
 */
package kd.epm.eb.service.report;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.epm.eb.business.analyzeReport.context.RptSectionExecContext;
import kd.epm.eb.business.analyzeReport.execute.RptSectionExecutor;
import kd.epm.eb.business.analyzeReport.service.AnalyseReportUtil;
import kd.epm.eb.business.utils.ImportAndExportUtil;
import kd.epm.eb.common.analysereport.constants.SectionEventType;
import kd.epm.eb.common.analysereport.constants.VariableTypeEnum;
import kd.epm.eb.common.analysereport.pojo.section.RptSectionDimParam;
import kd.epm.eb.common.analysereport.pojo.section.RptSectionExecMsResult;
import kd.epm.eb.common.analysereport.pojo.section.RptSectionExecParam;
import kd.epm.eb.common.analysereport.pojo.section.RptSectionExecResult;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * 分析报告章节接口实现类
 *
 */
public class RptSectionServiceImpl  implements RptSectionService {

    private static final Log log = LogFactory.getLog(RptSectionServiceImpl.class);

    /**
     * 章节notify4bcm
     *
     * @param modelId      体系id
     * @param bizModelId   业务模型id
     * @param rptSectionIds 分析报告实体章节
     * @param eventType    事件类型
     */
    public void notify4Change2Bcm(Long modelId, Long bizModelId, List<Long> rptSectionIds,SectionEventType eventType) {
        // A null or empty id list sends nothing and writes no log line.
        if (CollectionUtils.isNotEmpty(rptSectionIds)) {
            try {
                // The map carries modelId, rptSectionIds and eventType as its name string, plus
                // refDimParams when the event is not a delete.
                Map<String, Object> params = new HashMap<>(5);
                params.put("modelId", modelId);
                params.put("rptSectionIds", rptSectionIds);
                params.put("eventType", eventType.name());
                // DELETE events leave out refDimParams, so no section records are loaded for them.
                if (eventType != SectionEventType.DELETE) {
                    params.put("refDimParams", this.getRefDimParams(rptSectionIds));
                }
                // Calls notify4Change2Fidm on EBMsService in app "far" of cloud "epm", passing the
                // whole map as its single argument.
                DispatchServiceHelper.invokeBizService("epm", "far", "EBMsService", "notify4Change2Fidm", new Object[]{params});
            } catch (Exception e) {
                log.info("notify4Change2Bcm:" + e.getMessage());
                return;
            }
            // Reached only after a successful dispatch.
            log.info("notify4Change2Bcm:bizModel:{},size:{},type:{}", bizModelId, rptSectionIds.size(), eventType);
        }
    }

    /**
     * 查询章节引用的动态参数和维度参数变量
     * @param rptSectionIds 报表章节id
     * @return 维度参数变量信息
     */
    public String getRefDimParams(List<Long> rptSectionIds) {
        // Keyed by section id, with each value holding that section's parameter dimension numbers
        // and its variables grouped by dimension.
        Map<Long, RptSectionDimParam> result = new HashMap<>(rptSectionIds.size());
        if (CollectionUtils.isNotEmpty(rptSectionIds)) {
            // Loads all requested sections in one call, using the entity type named by the
            // RptSection variable type.
            DynamicObject[] objs = BusinessDataServiceHelper.load(rptSectionIds.toArray(), MetadataServiceHelper.getDataEntityType(VariableTypeEnum.RptSection.getMetadata()));
            for (DynamicObject obj : objs) {
                Map<String, Set<String>> varInfo = new HashMap<>(16);
                Set<String> refDimNumbers = new HashSet<>(16);
                RptSectionDimParam dimParam = new RptSectionDimParam();
                // The callback gets (dimension, variable) pairs and groups each variable under its
                // dimension. A repeated pair collapses in the set.
                AnalyseReportUtil.getInstance().getRptSectionVarInfos(obj, true, (dim, var) -> {
                    varInfo.computeIfAbsent((String) dim, key -> new HashSet<>(16)).add((String) var);
                });
                // refparamdimnums holds comma-separated dimension numbers and empty pieces are
                // skipped, so "A,,B" gives {A, B}.
                for (String dimNum : obj.getString("refparamdimnums").split(",")) {
                    if (StringUtils.isNotEmpty(dimNum)) {
                        refDimNumbers.add(dimNum);
                    }
                }
                dimParam.setParamDimNums(refDimNumbers);
                dimParam.setDimVars(varInfo);
                result.put(obj.getLong("id"), dimParam);
            }
        }
        // The message is passed as a supplier, so the JSON is built inside handleLogBySign rather
        // than here.
        CommonServiceHelper.handleLogBySign(log, "getRefDimParams",
                () -> String.format("ids:%s,result:%s", SerializationUtils.toJsonString(rptSectionIds), SerializationUtils.toJsonString(result)),
                "RptSectionService", "getRefDimParams");
        // The returned JSON maps each loaded section id to its RptSectionDimParam.
        return SerializationUtils.toJsonString(result);
    }

    /**
     * 单张指定章节数据填报
     * @param execParamStr 执行章节参数
     * @return 执行结果
     */
    public String execRptSection(String execParamStr) {
        // Null or empty input returns null, not a serialized result.
        if(StringUtils.isEmpty(execParamStr)) {
            return null;
        }
        RptSectionExecParam execParam = SerializationUtils.fromJsonString(execParamStr, RptSectionExecParam.class);
        RptSectionExecMsResult msResult = new RptSectionExecMsResult();
        CommonServiceHelper.handleLogBySign(log, "execRptSection_param",
                () -> SerializationUtils.toJsonString(execParam),
                "RptSectionService", "execRptSection");
        // Without a section id the result stays without errors or URL, but it is still logged and
        // returned.
        if (execParam != null && IDUtils.isNotEmptyLong(execParam.getRptSectionId())) {
            Long rptSectionId = execParam.getRptSectionId();
            // The business model is read from the stored section record by id, not taken from the
            // request.
            Long bizModelId = (Long) CommonServiceHelper.getValueFromDB(VariableTypeEnum.RptSection.getMetadata(), "bizmodel", "id", new Object[]{rptSectionId});
            Long modelId = execParam.getModelId();
            // The model is checked first, so if both ids are missing only "model is empty" is
            // reported.
            if(IDUtils.isEmptyLong(modelId)) {
                msResult.setGlobalError("model is empty");
            }else if(IDUtils.isEmptyLong(bizModelId)) {
                msResult.setGlobalError("bizModel is empty");
            }else {
                IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
                RptSectionExecContext execContext = new RptSectionExecContext();
                if(CollectionUtils.isNotEmpty(execParam.getDimParamsVal())) {
                    execContext.getParamDimValues().putAll(execParam.getDimParamsVal());
                }
                if(CollectionUtils.isNotEmpty(execParam.getDimVarsVal())) {
                    // getDimVarsVal is a map of maps, and all inner maps are merged into one flat
                    // map. When two inner maps share a key, the one iterated later wins.
                    execParam.getDimVarsVal().values().forEach(varsVal -> {
                        execContext.getDimVarValues().putAll(varsVal);
                    });
                }
                execContext.setModelId(modelId);
                execContext.setBizModelId(bizModelId);
                execContext.getRptSectionIds().add(rptSectionId);
                execContext.setModelCacheHelper(modelCacheHelper);
                // Asks the executor to produce a workbook, which is written out below when
                // present.
                execContext.setNeedWorkbook(true);
                RptSectionExecutor executor = new RptSectionExecutor();
                try {
                    RptSectionExecResult executeResult = executor.execute(execContext);
                    msResult.getErrorSectionInfo().putAll(executeResult.getErrorSectionInfo());
                    Workbook workbook = executeResult.getWorkbook();
                    if(workbook != null) {
                        long timeMillis = System.currentTimeMillis();
                        // The name is "allRptSection_" followed by the current millisecond
                        // timestamp.
                        final String fileName = "allRptSection_" + timeMillis;
                        String fileUrl = ImportAndExportUtil.writeFile(workbook, fileName, 1800);
                        msResult.setTablesUrl(fileUrl);
                    }
                }catch(Exception e) {
                    log.error(e);
                    msResult.setGlobalError("execRptSectionError:" + e.getMessage());
                }
            }
        }
        // Every path that reaches here logs and returns the result, including when the id check
        // failed.
        CommonServiceHelper.handleLogBySign(log, "execRptSection_result",
                () -> SerializationUtils.toJsonString(msResult), "RptSectionService", "execRptSection");
        return SerializationUtils.toJsonString(msResult);
    }
}
