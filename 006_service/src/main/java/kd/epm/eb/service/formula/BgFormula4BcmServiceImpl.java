/*
 * Service for the consolidation side with two jobs: it serves the formula definitions and catalog,
 * and it runs account formulas in batch. The definitions and catalog are read from classpath JSON
 * files, and any "FormulaFile_" text markers in them are swapped for localized strings before the
 * data is re-serialized. executeFormula parses a JSON request into per-formula parameters and a
 * common entity, year and period context. It passes these to AcctFormulaExecutor and returns the
 * results as JSON. Problems with the request come back as localized messages instead of JSON.
 */
package kd.epm.eb.service.formula;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.epm.eb.business.formula.AcctFormulaExecutor;
import kd.epm.eb.common.formula.FormulaParam;
import kd.epm.eb.common.formula.FormulaResult;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.LogSignHelper;

public class BgFormula4BcmServiceImpl implements BgFormula4BcmService {
    private static final Log log = LogFactory.getLog(BgFormula4BcmServiceImpl.class);

    @Override
    public String getFormulaDef() throws IOException {
        String formula_def = this.readFile("bcmrpt_formulas_list.json", true);
        String formula_catalog = this.readFile("bcmrpt_formulas_catalog_list.json", false);
        /*获取返回值*/
        Map<String, String> configMap = new HashMap<>();
        // Both keys are set only when both files produced text; otherwise an empty map is
        // serialized.
        if (StringUtils.isNotEmpty(formula_def) && StringUtils.isNotEmpty(formula_catalog)) {
            configMap.put("formula_catalog_list", formula_catalog);
            configMap.put("formula_def_list", formula_def);
        }
        return JSONUtils.toString(configMap);
    }

    /**
     * The definitions file has a JSON list at its root and the catalog file a JSON object, which
     * isList selects; errors are logged and rethrown, and the stream is closed in every case.
     */
    private String readFile(String fileName, boolean isList) throws IOException {
        InputStream fileStream = null;
        try {
            fileStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
            /*获取file对应的map*/
            ObjectMapper om = new ObjectMapper();
            Object values;
            if (isList) {
                values = om.readValue(fileStream, List.class);
            } else {
                values = om.readValue(fileStream, Map.class);
            }
            /*转换语言*/
            switchLanguage(values);
            /*返回序列化数据*/
            return SerializationUtils.toJsonString(values);
        } catch (Exception e) {
            log.error(e);
            throw e;
        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
        }
    }

    /**
     * Walks the parsed JSON in place and returns the localized text only for a marker string. Only
     * map values are replaced, because the text returned for a list element is not stored back
     * into the list.
     */
    private String switchLanguage(Object values) {
        if (values instanceof List) {
            List<Object> list = (List<Object>) values;
            for (int index = 0; index < list.size(); index++) {
                switchLanguage(list.get(index));
            }
        } else if (values instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) values;
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String val = this.switchLanguage(entry.getValue());
                if (StringUtils.isNotEmpty(val)) {
                    entry.setValue(val);
                }
            }
        } else if (values instanceof String) {
            String valStr = (String) values;
            if (valStr.startsWith("FormulaFile_")) {
                // The marker is split at the first "=": for "FormulaFile_sum=Total", the resource
                // key is "FormulaFile_sum" and "Total" is the default text passed to ResManager.
                int signIndex = valStr.indexOf("=");
                String preKey = valStr.substring(0, signIndex);
                String name = valStr.substring(signIndex + 1);
                return ResManager.loadKDString(name, preKey, "epm-eb-mservice");
            }
        }
        return null;
    }

    @Override
    public String executeFormula(String formulaName, String paramJson) {
        // A missing request returns a localized message rather than JSON, so callers must tell the
        // two apart.
        if (StringUtils.isEmpty(paramJson)) {
            return ResManager.loadKDString("公式参数为空", "BgFormula4BcmServiceImpl_1", "epm-eb-mservice");
        }
        try {
            long time1 = System.currentTimeMillis();
            Map<String, Object> acctMap = JSONUtils.cast(paramJson, Map.class);
            long time2 = System.currentTimeMillis();
            BgFormula4BcmServiceImpl.log.info("execAcctFormula-paramStr2Json:" + (time2 - time1));
            // "param" holds the per-formula argument lists, and "commParam" holds the shared
            // context.
            Map<String, List<String>> formulaParams = (Map) acctMap.get("param");
            Map<String, Object> commonParam = (Map) acctMap.get("commParam");
            if (commonParam == null) {
                return ResManager.loadKDString("公式公共参数为空。", "BgFormula4BcmServiceImpl_2", "epm-eb-mservice");
            }
            // The int casts need Integer values under fy and period; any other type throws, and
            // the catch below turns that into the parameter-conversion message.
            int yearNum = (int) commonParam.get("fy");
            String entityNum = (String) commonParam.get("org");
            int periodNum = (int) commonParam.get("period");
            FormulaParam param = new FormulaParam(entityNum, periodNum, yearNum, formulaName);
            Map<String, FormulaResult> formulaResult = AcctFormulaExecutor.executeBatch(formulaParams, param);
            long time3 = System.currentTimeMillis();
            String result = SerializationUtils.toJsonString(formulaResult);
            long time4 = System.currentTimeMillis();
            BgFormula4BcmServiceImpl.log.info("execAcctFormula-result2Str:" + (time4 - time3));
            // The full request and result are logged only when logging is switched on for this
            // class and method; the timing lines above are logged on every call.
            if (LogSignHelper.needLog("BgFormula4BcmServiceImpl", "execAcctFormula")) {
                CommonServiceHelper.handleLog(BgFormula4BcmServiceImpl.log, "execAcctFormula-paramStr", paramJson);
                CommonServiceHelper.handleLog(BgFormula4BcmServiceImpl.log, "execAcctFormula-resultStr", result);
            }
            return result;
        } catch (Exception e) {
            BgFormula4BcmServiceImpl.log.error(e);
            return ResManager.loadKDString("取数参数转换失败，请检查参数。", "BgFormula4BcmServiceImpl_3", "epm-eb-mservice");
        }
    }
}
