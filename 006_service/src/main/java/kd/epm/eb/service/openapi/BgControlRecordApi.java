/*
 * Web API plugin that returns budget control monitoring records for one model. The request's data
 * entry holds a JSON string, which is parsed into a map. ControlRecordUtils uses that map to
 * resolve the model cache and the business model, then builds the SQL and appends a message for
 * each number it cannot resolve. If any message was written, the call fails with that text;
 * otherwise every row of the epm query is turned into record maps. Any exception becomes
 * ApiResult.ex.
 */
package kd.epm.eb.service.openapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.api.ApiResult;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.bgControlRecord.ControlRecordUtils;
import kd.epm.eb.ebBusiness.serviceHelper.DimensionServiceHelper;

/**上查看-管控监控记录,返回数据
 */
public class BgControlRecordApi implements IBillWebApiPlugin {
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        //返回参数
        ApiResult result = null;
        try {
            // The value under data must be a String. Any other type throws ClassCastException
            // here, which the outer catch returns through ApiResult.ex.
            String param = (String)params.get("data");
            if (param == null || StringUtils.isBlank(param)){//为空
                result = ApiResult.fail(ResManager.loadKDString("查询失败,参数为空。", "BgControlRecordApi_1", "epm-eb-mservice"));
                return result;
            }
            Map<String, Object> valueMap = SerializationUtils.fromJsonString(param, Map.class);
            //翻译number
            IModelCacheHelper modelCache = ControlRecordUtils.getModelCache(valueMap);
            if(modelCache == null){
                result = ApiResult.fail(ResManager.loadKDString("查询体系为空,请检查。", "BgControlRecordApi_0", "epm-eb-mservice"));
                return result;
            }
            
            long businessModelId = ControlRecordUtils.getBusinessModelId(valueMap,modelCache);
            StringBuilder message = new StringBuilder();//编码是否存在提示文案
            // The user-defined dimension numbers and names of the model are passed both to the SQL
            // builder and to the row mapper, so both work from the same dimension set.
            Map<String, String> byModel = DimensionServiceHelper.getUserDefineDimensionNumAndNameByModel(modelCache.getModelobj().getId(), true);
            // getSqlAppend reports unknown numbers by appending to message instead of throwing, so
            // message has to be checked before the query runs.
            SqlBuilder sql = ControlRecordUtils.getSqlAppend(valueMap, modelCache, byModel, message, businessModelId);
            //判断如果有错误信息直接提示
            if(StringUtils.isNotEmpty(message.toString())){
                return ApiResult.fail(message.toString());
            }else {
                List<Map<String, Object>> recordList=new ArrayList<>(16);
                //查询管控数上查看信息
                try (DataSet ds = DB.queryDataSet("queryControlRecord", BgBaseConstant.epm, sql)) {
                    //存放人员id、name映射
                    Map<Long, String> userNames = new HashMap<>(16);
                    for (Row row : ds) {
                        //封装数据，返回
                        ControlRecordUtils.returnDataDimList(modelCache, businessModelId, byModel, recordList, row, userNames);
                    }
                }
                result = ApiResult.success(recordList);
            }
        } catch (Exception ex) {
            result = ApiResult.ex(ex);
        }
        return result;
    }
}
