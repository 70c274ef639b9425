/*
 * Answers an API query for the members of one dimension that DimMembPermHelper reports as readable
 * or writable within a model and one of its business models. The code checks the parameters,
 * resolves the model, then the business model, then the dimension's view. It fetches the permitted
 * member ids and turns each one into a map holding its number, name and parent number. Validation
 * and business errors come back as failure results, not exceptions.
 */
package kd.epm.eb.service.member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.openapi.entity.EBApiResult;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.CommonUtils;
import kd.epm.eb.common.utils.StringUtils;

public class MemberPermServiceImpl implements MemberPermService {
	@Override
	public ApiResult queryMemberPerm(Map<String, Object> params) {

        // Required parameters are checked in this order: model, business model, dimension. The
        // first empty one gives a failure result. Values are cast straight to String, so callers
        // must pass Strings.
        String modelNumber = (String)params.get("modelNumber");
        if(StringUtils.isEmpty(modelNumber)){
            return EBApiResult.fail(ResManager.loadKDString("传入的体系编码为空,请检查。", "MemberPermServiceImpl_1", "epm-eb-mservice",new Object[0]));
        }

        String businessModelNumber = (String)params.get("businessModelNumber");
        if(StringUtils.isEmpty(businessModelNumber)){
            return EBApiResult.fail(ResManager.loadKDString("传入的业务模型编码为空,请检查。", "MemberPermServiceImpl_2", "epm-eb-mservice",new Object[0]));
        }

        String dimNumber = (String)params.get("dimNumber");
        if(StringUtils.isEmpty(dimNumber)){
            return EBApiResult.fail(ResManager.loadKDString("传入的维度编码为空,请检查。", "MemberPermServiceImpl_3", "epm-eb-mservice",new Object[0]));
        }

        // permType is optional. Only "2" selects WRITE; null, "1" or any other value, such as "3",
        // falls through to READ.
        String permType = (String)params.get("permType");//1:读 2:写入


        try {
            BizModel model = CommonUtils.getModel(modelNumber);
            Long modelId = model.getId();
            // The business model must match both the model id and the number, so a business model
            // with the same number in another model is not picked up.
            QFilter qFilter = new QFilter("model", "=", modelId);
            qFilter.and(new QFilter("number", "=", businessModelNumber));
            DynamicObject businessModel = BusinessDataServiceHelper.loadSingleFromCache("eb_businessmodel", qFilter.toArray());
            if (businessModel == null) {
                return EBApiResult.fail(ResManager.loadKDString("未查询到相应的业务模型，请检查。", "MemberPermServiceImpl_4", "epm-eb-mservice",new Object[0]));
            }
            DimMembPermType dimPermType = DimMembPermType.READ;
            if("2".equals(permType)){
                dimPermType = DimMembPermType.WRITE;
            }
            IModelCacheHelper modelCache = model.getModelCache();
            Long busModelId = businessModel.getLong("id");
            // This view id is used both for the permission lookup and for resolving each member
            // below, so member details come from the same view the permissions were computed in.
            Long defaultViewId = modelCache.getViewByBusModelAndDimNumber(busModelId, dimNumber);
            Set<Long> permMembIds = DimMembPermHelper.getPermMembIds(dimNumber, modelId, busModelId, defaultViewId, dimPermType, true);
            Dimension dimension = modelCache.getDimension(dimNumber);
            // The dimension object is only used as an existence check, and that check runs after
            // the permission ids have already been fetched.
            if(dimension == null){
                return EBApiResult.fail(ResManager.loadKDString("未查询到相应的维度，请检查。", "MemberPermServiceImpl_5", "epm-eb-mservice",new Object[0]));
            }
            List<Map<String, Object>> memberList = null;
            // A null permission set gives a successful result with null data, while an empty set
            // gives a successful result with an empty list.
            if(permMembIds != null){
                memberList = new ArrayList<>(permMembIds.size());
                for (Long permMembId : permMembIds) {
                    Member member = modelCache.getMember(dimNumber, defaultViewId, permMembId);
                    Map<String, Object> memberSimple = new HashMap<>(16);
                    memberSimple.put("number", member.getNumber());
                    memberSimple.put("name", member.getName());
                    memberSimple.put("parentNumber", member.getParentNumber());
                    memberList.add(memberSimple);
                }
            }
            ApiResult apiResult = new ApiResult();
            apiResult.setSuccess(true);
            apiResult.setData(memberList);
            return apiResult;

        } catch (KDBizException e) {
            return EBApiResult.fail(e.getMessage());
        }
    }


}
