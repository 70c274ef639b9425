/*
 * Serializable holder for one dataset: its id, number, name, business model, dimension lists, view
 * maps and view-group maps. Dimensions passed to `addDimension` are kept ordered by their `seq`,
 * and `getDimensions` returns their numbers in that order. View ids added through `addViewIds` are
 * stored per dimension number, and entries with a null key or a null or zero value are skipped.
 * The static `of` factories build instances from `DynamicObject` records, filling only the id,
 * number, name and dimensions.
 */
package kd.epm.eb.common.cache.impl;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class Dataset implements Serializable {
	private static final long serialVersionUID = -1519547396994405910L;
	public static final Log log = LogFactory.getLog(Dataset.class);

	public Dataset() {
		super();
	}

	public Dataset(Long id, String number) {
		super();
		this.id = id;
		this.number = number;
	}

	private Long id;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	private String number;

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 业务模型ID
	 */
	private long busModelId;

	public void setBusModelId(long busModelId) {
		this.busModelId = busModelId;
	}

	public long getBusModelId() {
		return busModelId;
	}

	private List<String> dimensionList;

	/**
	 * Accepts null; the size is logged only when a list is given.
	 */
	public void setDimensionList(List<String> dimensionList) {
		this.dimensionList = dimensionList;
		if (null != dimensionList)
			log.info("budget-cache-log : " + String.format("id=%s; dataset-dimension-size=%s", this.getId(), dimensionList.size()));
	}

	/**
	 * 数据集维度 number
	 */
	public List<String> getDimensionList() {
		// Read-only view of the stored list; `Collections.unmodifiableList` throws
		// `NullPointerException` if no list was ever set.
		return Collections.unmodifiableList(this.dimensionList);
	}


	/**
	 * 维度-维度视图map [this.viewMap]
	 * 维度-维度视图map（含基础视图） [this.includeBaseViewMap]
	 */
	private Map<String, Long> viewMap;
	private Map<String, Long> includeBaseViewMap;

	public void setViewMap(Map<String, Long> viewMap) {
		this.viewMap = viewMap;
	}

	public Map<String, Long> getViewMap() {
		return viewMap;
	}
	public void setIncludeBaseViewMap(Map<String, Long> includeBaseViewMap) {
		this.includeBaseViewMap = includeBaseViewMap;
	}

	public Map<String, Long> getIncludeBaseViewMap() {
		return includeBaseViewMap;
	}
	/**
	 * 立方体number
	 */
	private String cubeNumber;

	public void setCubeNumber(String cubeNumber) {
		this.cubeNumber = cubeNumber;
	}

	public String getCubeNumber() {
		return cubeNumber;
	}

	/**
	 * 视图组对应的所有视图的key为视图组number
	 */
	private Map<String, List<Long>> viewGroupViewsMap;

	/**
	 * 视图组对应的所有视图的key为维度id
	 */
	private Map<Long, List<Long>> viewGroupViewsMapByDimId;

	/**
	 * 模型里面的维度
	 */
	private List<Long> dimensionIdList;

	/**
	 * 视图组number-视图组id
	 */
	private Map<String, Long> viewGroupMap;

	public Map<String, List<Long>> getViewGroupViewsMap() {
		return viewGroupViewsMap;
	}

	public void setViewGroupViewsMap(Map<String, List<Long>> viewGroupViewsMap) {
		this.viewGroupViewsMap = viewGroupViewsMap;
	}

	public Map<Long, List<Long>> getViewGroupViewsMapByDimId() {
		return viewGroupViewsMapByDimId;
	}

	public void setViewGroupViewsMapByDimId(Map<Long, List<Long>> viewGroupViewsMapByDimId) {
		this.viewGroupViewsMapByDimId = viewGroupViewsMapByDimId;
	}

	public List<Long> getDimensionIdList() {
		return dimensionIdList;
	}

	public void setDimensionIdList(List<Long> dimensionIdList) {
		this.dimensionIdList = dimensionIdList;
	}

	public Map<String, Long> getViewGroupMap() {
		return viewGroupMap;
	}

	public void setViewGroupMap(Map<String, Long> viewGroupMap) {
		this.viewGroupMap = viewGroupMap;
	}

	/**
	 * The comparator is cast to an intersection type with `Serializable` so this map can be
	 * serialized with the dataset. Keys are dimension `seq` values in ascending order: seqs 3, 1,
	 * 2 come back as 1, 2, 3.
	 */
	private Map<Integer, Dimension> dimensionMap = new TreeMap<Integer, Dimension>((Comparator<Integer> & Serializable)(o1, o2) -> o1 - o2);

	public List<String> getDimensions() {

		List<String> dimNumbers = new ArrayList<String>(16);
		dimensionMap.values().forEach(f -> dimNumbers.add(f.getNumber()));
		return Collections.unmodifiableList(dimNumbers);
	}

	/**
	 * A null dimension is ignored. A dimension whose `seq` is already present replaces the earlier
	 * one, so only one dimension per seq remains.
	 */
	public void addDimension(Dimension dimension) {

		if (dimension != null)
			dimensionMap.put(dimension.getSeq(), dimension);
	}

	private Map<String, Long> viewIds = Maps.newHashMapWithExpectedSize(16);

	/**
	 * Merges into the existing map rather than replacing it; a repeated dimension number keeps the
	 * latest id. For example, {"A"->5, "B"->0} stores only "A".
	 */
	public void addViewIds(Map<String, Long> viewIds) {

		if (viewIds == null || viewIds.isEmpty()) {
			return;
		}

		for (Map.Entry<String, Long> entry : viewIds.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null || entry.getValue() == 0) {
				continue;
			}

			this.viewIds.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Returns null for a dimension number that was never added or whose id was skipped.
	 */
	public Long getViewId(String dimensionNumber) {
		return this.viewIds.get(dimensionNumber);
	}

	/**
	 * Returns null for null input. The name and the dimension entries are read only when the
	 * entity type declares those properties, and entries without a `datasetdim` are skipped. View
	 * maps, the cube number and the business model are left unset.
	 */
	public static Dataset of(DynamicObject dataset) {

		if (dataset == null) {
			return null;
		}

		Dataset _dataset = new Dataset();
		_dataset.setId(dataset.getLong("id"));
		_dataset.setNumber(dataset.getString("number"));
		if (dataset.getDataEntityType().getProperties().get("name") != null) {
			_dataset.setName(dataset.getString("name"));
		}

		if (dataset.getDataEntityType().getProperties().get("entryentity") != null) {
			DynamicObject _dimension;
			DynamicObjectCollection entrys = dataset.getDynamicObjectCollection("entryentity");
			if (entrys != null && !entrys.isEmpty()) {
				for (DynamicObject entry : entrys) {
					_dimension = entry.getDynamicObject("datasetdim");
					if (_dimension == null) {
						continue;
					}

					Dimension dimension = new Dimension();
					dimension.setId(_dimension.getLong("id"));
					dimension.setNumber(_dimension.getString("number"));
					dimension.setSeq(_dimension.getInt("dseq"));
					_dataset.addDimension(dimension);
				}
			}
		}
		return _dataset;
	}

	public static List<Dataset> of(DynamicObjectCollection datasets) {
		// Null or empty input gives an immutable empty list; records that convert to null are
		// dropped.
		if (datasets == null || datasets.isEmpty()) {
			return Collections.emptyList();
		}

		List<Dataset> _datasets = new ArrayList<>(datasets.size());
		Dataset dataset;
		for (DynamicObject obj : datasets) {
			dataset = of(obj);
			if (dataset != null) {
				_datasets.add(dataset);
			}
		}
		return _datasets;
	}

	public static List<Dataset> of(Map<Object, DynamicObject> datasetMap) {
		// Unlike the collection overload, a null map returns null rather than an empty list; the
		// result follows the map's value order.
		if (datasetMap == null) {
			return null;
		}

		List<Dataset> datasets = new ArrayList<>(datasetMap.size());
		Dataset dataset;
		for (DynamicObject obj : datasetMap.values()) {
			dataset = of(obj);
			if (dataset != null) {
				datasets.add(dataset);
			}
		}
		return datasets;
	}

}
