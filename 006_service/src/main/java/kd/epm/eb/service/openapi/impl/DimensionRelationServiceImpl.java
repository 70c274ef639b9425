/*
 * Backs the dimension relation endpoints. queryRelation resolves the model from its number and
 * returns the name and number of each enabled dimension relation scheme of that model. queryMember
 * checks the dimension number and resolves the model, business model and scheme ids through the
 * private verify methods. It can also map a budget period number to a member id. It then hands
 * everything to DimensionRelationUtils to compute the allowed member numbers. Each check in this
 * class fails with a KDBizException that carries a localized message.
 */
package kd.epm.eb.service.openapi.impl;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dimension.dimensionrelation.DimensionRelationUtils;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.member.DimensionRelationService;

import org.apache.commons.collections.MapUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @ClassName: DimensionRelationServiceImpl
 * @Description: 维度成员获取
 */
public class DimensionRelationServiceImpl implements DimensionRelationService {
	private static final Log log = LogFactory.getLog(DimensionRelationServiceImpl.class);
	
	public List<Map<String, Object>> queryRelation(@NotNull Map<String, Object> params) {
		log.info("query:" + JSON.toJSONString(params));
		Long modelId = verifyModel(params);
		
		// Only schemes of this model whose enable field is 1 are loaded, reading just name and
		// number.
		QFilter qFilter = new QFilter("model", "=", modelId);
		qFilter.and("enable", "=", "1");
	    
	    // 获取数据
	    Map<Object, DynamicObject> relations = BusinessDataServiceHelper.loadFromCache("epm_dimensionrelation", 
	    		"name, number", qFilter.toArray());
	    // A model with no enabled scheme is an error rather than an empty list.
	    if (MapUtils.isEmpty(relations)) {
	    	throw new KDBizException(ResManager.loadKDString("该体系编码下无可用维度关系方案。", "CommonApi_54", "epm-eb-mservice", new Object[0]));
	    }
	    return relations.values().stream().map(e -> {
		    Map<String, Object> relation = new HashMap<>(4);
		    relation.put("name", e.getString("name"));
		    relation.put("number", e.getString("number"));
		    return relation;
	    }).collect(Collectors.toList());
	}
	
	@SuppressWarnings("unchecked")
	public Set<String> queryMember(@NotNull Map<String, Object> params) {
		log.info("query:" + JSON.toJSONString(params));
		// 必录参数: 维度编码
		String dimNumber = (String) params.get(ApiConstant.DIMENSION_NUMBER);
		// The period number is optional, unlike the dimension number checked below.
		String periodNumber = (String) params.get(ApiConstant.PERIOD_NUMBER);
		if (StringUtils.isEmpty(dimNumber)) {
			throw new KDBizException(ResManager.loadKDString("维度编码为空或者数据格式有误。", "CommonApi_9", 
					"epm-eb-mservice", new Object[0]));
		}
		// Order matters: the business model and scheme lookups are filtered by the model id
		// resolved here.
		Long modelId = verifyModel(params);
		Long busModelId = verifyBusModel(params, modelId);
		List<Long> dimRelList = verifyRelationIds(params, modelId);
		
		// periodId stays 0 when no period number is given, or when the number matches no
		// BudgetPeriod member looked up with view id 0.
		Long periodId = 0L;
		IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
		if (StringUtils.isNotEmpty(periodNumber)) {
			Member member = modelCacheHelper.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), 
					0L, periodNumber);
			if (member != null) {
				periodId = member.getId();
			}
		}
		
		// The members entry is cast unchecked to a string-to-string map. If it is absent, an empty
		// map is used, so the utility call never receives null here.
		Map<String, String> preDimMap = (Map<String, String>) params.get(ApiConstant.MEMBERS);
		if (preDimMap == null) {
			preDimMap = Collections.emptyMap();
		}
		
		// The relation map built from the scheme ids is used together with the same id list by
		// getRelationMemNum.
		Map<String, Set<String>> dimRelMap = DimensionRelationUtils.getRelationMap(modelId, busModelId, dimRelList);
		
		return DimensionRelationUtils.getRelationMemNum(modelCacheHelper, busModelId, dimNumber, periodId, 
				preDimMap, dimRelMap, dimRelList);
	}
	
    /**
     * Looks up epm_model by its shownumber and returns its id. An empty number and an unknown
     * number each raise their own KDBizException.
     */
    private Long verifyModel(@NotNull Map<String, Object> params) {
    	String modelNumber = (String) params.get(ApiConstant.MODEL_Number);
	    if (StringUtils.isEmpty(modelNumber)) {
		    throw new KDBizException(ResManager.loadKDString("体系编码为空或者数据格式有误。", "CommonApi_3", 
		    		"epm-eb-mservice", new Object[0]));
	    }
	
	    QFBuilder builder = new QFBuilder();
	    builder.add("shownumber", "=", modelNumber);
	
	    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("epm_model", 
			    "id", builder.toArray());
	    if (dynamicObject == null) {
		    throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonApi_5", 
		    		"epm-eb-mservice", modelNumber));
	    }
	    return dynamicObject.getLong("id");
    }

	/**
	 * The business model number is required and is matched only within the given model, so the
	 * same number under another model is not found.
	 */
	private Long verifyBusModel(@NotNull Map<String, Object> params, @NotNull Long modelId) {
		String busModelNumber = (String) params.get(ApiConstant.BUS_MODEL_NUMBER);
		
		if (StringUtils.isEmpty(busModelNumber)) {
			throw new KDBizException(ResManager.loadKDString("业务模型编码为空或者数据格式有误。", "CommonApi_12", 
					"epm-eb-mservice", new Object[0]));
		}
		
		QFBuilder builder = new QFBuilder();
		builder.add("model", "=", modelId);
    	builder.add("number", "=", busModelNumber);
    	
		DynamicObject busModel = BusinessDataServiceHelper.loadSingleFromCache(
				"eb_businessmodel", "id,number,name", builder.toArray());
		if (busModel == null) {
			throw new KDBizException(ResManager.loadResFormat("业务模型“%1”不存在。", "CommonApi_14", 
					"epm-eb-mservice", busModelNumber));
		}
    	return busModel.getLong("id");
	}
    
    /**
     * Returns the ids of the model's enabled schemes whose numbers are in the list. Unknown or
     * disabled numbers are dropped without error as long as at least one matches. The same message
     * is raised when the list is empty or nothing matches.
     */
    @SuppressWarnings("unchecked")
    private List<Long> verifyRelationIds(@NotNull Map<String, Object> params, @NotNull Long modelId) {
		List<String> relationNumbers = (List<String>) params.get(ApiConstant.RELATION_NUMBERS);
		if (CollectionUtils.isEmpty(relationNumbers)) {
    		throw new KDBizException(ResManager.loadKDString("维度关系方案编码为空、不存在或者未启用。", "CommonApi_53", 
					"epm-eb-mservice", new Object[0]));
		}

		QFilter qFilter = new QFilter("model", "=", modelId);
		qFilter.and("enable", "=", "1");
		qFilter.and("number", "in", relationNumbers);
		
    	Map<Object, DynamicObject> relations = BusinessDataServiceHelper.loadFromCache(
				"epm_dimensionrelation", "id", qFilter.toArray());
		if (MapUtils.isEmpty(relations)) {
			throw new KDBizException(ResManager.loadKDString("维度关系方案编码为空、不存在或者未启用。", "CommonApi_53", 
					"epm-eb-mservice", new Object[0]));
		}
    	return relations.values().stream().map(e -> e.getLong("id")).collect(Collectors.toList());
	}

}
