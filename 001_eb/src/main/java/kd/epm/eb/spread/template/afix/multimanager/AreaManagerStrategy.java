/*
 * Loads, once per instance, the variable values that a report, analysis or task process passes
 * into a spread template, and caches them for later calls. getVarValues reads the process type and
 * ids from the given IEbSpreadManager and asks ReportVarUtil for the map. The laodedVar flag and
 * the varValues map are the state shared between calls. If setLoadVarValue(false) is called before
 * the first call, every call returns null, because nothing is loaded.
 */
package kd.epm.eb.spread.template.afix.multimanager;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;

/**
 * 支持查询方案或任务表中的变量配置的传参结果
 */
public class AreaManagerStrategy {
    private static final Log log = LogFactory.getLog(AreaManagerStrategy.class);
    /**
     * Set after the first load attempt even when the process type matches no branch and varValues
     * stays null, so this instance never retries the lookup.
     */
    private boolean laodedVar = false;
    private Map<String, Map<String, String>> varValues = null;

    private boolean isLoadVarValue = true;

    public void setLoadVarValue(boolean loadVarValue) {
        isLoadVarValue = loadVarValue;
    }

    public boolean isLoadVarValue() {
        return isLoadVarValue;
    }

    //获取方案、任务变量配置传参结果，只加载一次
    public Map<String, Map<String, String>> getVarValues(IEbSpreadManager ebSpreadManager) {
        if (isLoadVarValue() && !laodedVar){
            String processType = ebSpreadManager.getProcessType();
            if (ProcessTypeEnum.REPORT.getNumber().equals(processType)|| ProcessTypeEnum.ANALYSIS.getNumber().equals(processType)) {
                this.varValues = ReportVarUtil.getVarValues(processType, ebSpreadManager.getModelobj().getId(),
                        ebSpreadManager.getProcessId(), ebSpreadManager.getVarFlagStr());
            } else if (ProcessTypeEnum.TASK.getNumber().equals(processType)) {
                final String formID = "eb_taskprocess";
                // A task id found as an eb_taskprocess record is handled like a report or analysis
                // process; any other id goes to the task-list lookup with 0L as its third
                // argument.
                boolean exists = QueryServiceHelper.exists(formID, ebSpreadManager.getProcessId());
                if (exists) {
                    this.varValues = ReportVarUtil.getVarValues(processType, ebSpreadManager.getModelobj().getId(),
                            ebSpreadManager.getProcessId(), ebSpreadManager.getVarFlagStr());
                }else {
                    this.varValues = ReportVarUtil.getVarValueByTaskList(ebSpreadManager.getModelobj().getId(),
                            ebSpreadManager.getProcessId(),0L);
                }
            }
            log.info("查询方案或任务变量配置传参结果:" + JsonUtils.getJsonString(this.varValues));
            laodedVar = true;
        }
        return this.varValues;
    }

}
