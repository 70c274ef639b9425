/*
 * Adds dimension members through the open API. addNew runs the work in $addNew and calls destory
 * in a finally block, so cleanup runs even when validation throws. $addNew verifies the common
 * keys first, then a second key set chosen by dimension: the account set also requires a dataset
 * number. Dimensions in getEXCLUDE are rejected. The returned map holds an insertion-ordered
 * success set and an errors map, which dealOpenApi fills.
 */
package kd.epm.eb.service.openapi.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

public class MemberAddNewImpl extends AbstractImpl {

    public static MemberAddNewImpl get(@NotNull LogStats stats) {
        return new MemberAddNewImpl(stats);
    }

    private MemberAddNewImpl(@NotNull LogStats stats) {
        super(stats);
    }
    
    public Map<String, Object> addNew(@NotNull Map<String, Object> params) {
    	Map<String, Object> result;
        try {
        	result = $addNew(params);
        } finally {
            destory();
        }
        return result;
    }

    private static final String[] compelKeys = {ApiConstant.MODEL_Number, ApiConstant.DIMENSION_NUMBER, ApiConstant.VIEW_NUMBER};
    private static final String[] accountKeys = {ApiConstant.DATASET_NUMBER, ApiConstant.MEMBERS, ApiConstant.CURRENCY_NUMBER};
    private static final String[] otherKeys = {ApiConstant.MEMBERS, ApiConstant.CURRENCY_NUMBER};
    
    protected Map<String, Object> $addNew(@NotNull Map<String, Object> params) {
    	ApiObject apiObject = verify(params, compelKeys, Type.ADDNEW, true);
    	// The second verify call receives the ApiObject from the first, and its return value
    	// replaces apiObject.
    	if (SysDimensionEnum.Account.getNumber().equals(apiObject.dimNumber)) {
    		apiObject = verify(params, accountKeys, apiObject, Type.ADDNEW, true);
    	} else {
    		apiObject = verify(params, otherKeys, apiObject, Type.ADDNEW, true);
    	}
    	if (getEXCLUDE().contains(apiObject.dimNumber)) {
    		throw new KDBizException(ResManager.loadKDString("维度成员新增不支持预算期间等维度。", 
    				"MemberAddNewImpl_2", "epm-eb-mservice", new Object[0]));
    	}
    	
    	Map<String, Object> result = Maps.newHashMap();
        Set<String> success = Sets.newLinkedHashSet();
        Map<String, String> errors = Maps.newLinkedHashMap();
        result.put(ApiConstant.SUCCESS, success);
        result.put(ApiConstant.ERRORS, errors);
        
    	// With no members, the result comes back with empty success and errors rather than an
    	// exception.
    	if (apiObject.members == null || apiObject.members.isEmpty()) {
    		return result;
    	}
    	
    	dealOpenApi(apiObject, success, errors, Type.ADDNEW);
        
        return result;
    }
}
