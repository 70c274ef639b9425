/*
 * Reads cube data for an open API request and returns it as rows. The first row is the array of
 * requested dimension numbers and each following row is one Object[] of cell data. The public
 * query validates the parameters and picks one of two read paths, depending on whether the model
 * is an EB model. It calls destory in a finally block, so cleanup runs even when reading fails.
 * The non-EB path fills in member filters for each dimension the caller left unfiltered, then
 * queries through OlapCommService; the EB path streams rows from a Shrek reader with the money
 * measure.
 */
package kd.epm.eb.service.openapi.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.FacTabFieldDefEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BGCells;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapReader;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.olap.service.OlapCommService;
import kd.epm.eb.olap.service.request.QueryRequest;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.ApiObject;
import kd.epm.eb.service.openapi.impl.AbstractImpl;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

public class ShrekQueryImpl extends AbstractImpl {
	
	public static ShrekQueryImpl get(@NotNull LogStats stats) {
        return new ShrekQueryImpl(stats);
    }

    protected ShrekQueryImpl(@NotNull LogStats stats) {
        super(stats);
    }
    
    public List<Object[]> query(Map<String, Object> params) {
        List<Object[]> result;
        try {
            result = $query(params);
        } finally {
            destory();
        }
        return result;
    }
    
    /**
     * Passed to verify as the required keys: model number, dataset number and the query data.
     */
    private static final String[] compelKeys = {ApiConstant.MODEL_Number, ApiConstant.DATASET_NUMBER, ApiConstant.SHREK_QUERY_DATA};
    
    private List<Object[]> $query(Map<String, Object> params) {
    	ApiObject apiObject = verify(params, compelKeys, Type.QUERY, true);
        
    	List<Object[]> values = new LinkedList<>();
    	// With no resolved model or no filters the result is an empty list, without even the
    	// header row.
    	if (apiObject.model == null || apiObject.filters == null) {
    		return values;
    	}
    	
		getStats().addInfo("begin-reader-data.");
		if (apiObject.hasEbModel()) {
			values.addAll(queryEbData(apiObject));
		}
		else {
			values.addAll(queryData(apiObject));
		}
		getStats().addInfo("end-reader-data.");
    	
    	return values;
    }
    
    private List<Object[]> queryData(@NotNull ApiObject apiObject) {
    	List<Object[]> values = new LinkedList<>();
    	values.add(apiObject.dimensions);
    	
    	Long modelId = apiObject.model.getLong("id");
    	Long datasetId = apiObject.datasetMap.get(apiObject.datasetNumber).getLong("id");
    	
    	IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
		Map<String, List<Long>> views = modelCacheHelper.getViewGroupViewsByDataSet(datasetId);

		List<Member> members;
		Set<String> memberNumbers;
		List<Long> viewIds;
		// The order of this list fixes the column order of every row that BGCells.toArray produces
		// below.
		List<String> dims = Arrays.asList(apiObject.dimensions);
		for (String dim : dims) {
			memberNumbers = apiObject.filters.get(dim);
			// Only dimensions missing from the filters are expanded. The expanded set is written
			// back into apiObject.filters, so the QueryRequest below filters on it.
			if (memberNumbers == null) {
				// For the account dimension, members come from the model-wide list and are kept
				// only when their dataset id matches the requested dataset.
				if (SysDimensionEnum.Account.getNumber().equals(dim)) {
					members = modelCacheHelper.getMembers(null, dim);
					memberNumbers = members.stream().filter(e -> IDUtils.equals(e.getDatasetId(), datasetId))
							.map(BaseCache::getNumber).collect(Collectors.toSet());
				} else {
					members = new ArrayList<>(16);
					// Other dimensions use the members of each view that the dataset's view group
					// maps to this dimension. When there is no view map or no view for the
					// dimension, members are read with a null view.
					if (views != null) {
						viewIds = views.get(dim);
						if (CollectionUtils.isNotEmpty(viewIds)) {
							for (Long viewId : viewIds) {
								members.addAll(modelCacheHelper.getMembers(viewId, dim));
							}
						} else {
							members.addAll(modelCacheHelper.getMembers(null, dim));
						}
					} else {
						members.addAll(modelCacheHelper.getMembers(null, dim));
					}
					memberNumbers = members.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
				}
				
				apiObject.filters.put(dim, memberNumbers);
			}
		}
		
    	QueryRequest request = new QueryRequest(modelId, datasetId, apiObject.filters);
    	List<BGCell> cells = OlapCommService.getInstance().queryList(request);
    	cells.forEach(c -> values.add(BGCells.toArray(c, dims)));
    	return values;
    }
    
    private List<Object[]> queryEbData(@NotNull ApiObject apiObject) {
    	List<Object[]> values = new LinkedList<>();
    	values.add(apiObject.dimensions);
    	
		SelectCommandInfo command = new SelectCommandInfo();
		command.addDims(apiObject.dimensions);
		for (Map.Entry<String, Set<String>> filter : apiObject.filters.entrySet()) {
			command.addFilter(filter.getKey(), filter.getValue().toArray(new String[0]));
		}
		// Only the money field is requested as the measure.
		command.addMeasures(FacTabFieldDefEnum.FIELD_MONEY.getField());
		
		int index = 0; // 数据返回行数上限
		ShrekOlapReader reader = null;
		try {
			// The reader is closed in the finally block even if opening it or reading a row
			// throws.
			reader = EbShrekOlapServiceHelper.queryReader(Model.of(apiObject.model), command, getStats());
			while (reader.hasNext() && index <= ApiConstant.MAX_SIZE) {
				values.add(reader.next());
				index++;
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
    	
    	return values;
    }
}
