/*
 * Copies a model's stored OLAP data into Shrek cubes. updateData clears scenario-version caches,
 * checks the data source, and loads one model or all models, handing each to updateModel. For an
 * EB model, updateModel creates a single cube and copies no data. For any other model it creates
 * or updates one cube per dataset and then calls syncOlapData2Shrek. That sync reads every
 * partition of each fact table listed in t_eb_cubemanager, plus the dataset's other-data table. It
 * maps each row's member ids to member numbers and writes the values through an IShrekSave that is
 * closed after each table. A model whose data source differs from the given one is saved
 * afterwards with that source and a new version.
 */
package kd.epm.eb.service.olap;

import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.constant.OlapConstant;
import kd.epm.eb.common.shrek.controller.IShrekSave;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.utils.BgDimensionServiceHelper;
import kd.epm.eb.common.utils.CacheServiceHelper;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.LogUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.SqlBatchUtils;
import kd.epm.eb.olap.impl.utils.OlapTableUtils;
import kd.epm.eb.olap.impl.utils.check.CheckUtils;

public class Olap2ShrekServiceImpl {

	private static final Log log = LogFactory.getLog(Olap2ShrekServiceImpl.class);

	public void updateData(final Long modelId, final Long datasetId, final Long datasourceId) {
		long begin = System.nanoTime();
		log.info("begin-update-shrekData.");
		// Without the t_eb_cubemanager table the method returns before clearing caches or checking
		// the data source.
		if (!SqlBatchUtils.hasTable("t_eb_cubemanager")) {
			return;
		}
		beginUpdate();
		// This check runs after beginUpdate, so the caches are cleared even when it throws.
		if (datasourceId == null || datasourceId == 0) {
			throw new KDBizException("model datasourceId is null.");
		}
		DynamicObject dataSource = BusinessDataServiceHelper.loadSingleFromCache(datasourceId, "epbs_datasource");
		if (dataSource == null) {
			throw new KDBizException("datasource is not exist.");
		}

		QFBuilder builder = new QFBuilder();
		// A null or 0 model id leaves the filter empty, which loads every epm_model record.
		if (modelId != null && modelId != 0) {
			builder.add(new QFilter("id", "=", modelId));
		}
		Map<Object, DynamicObject> models = BusinessDataServiceHelper.loadFromCache("epm_model", builder.toArrays());
		if (models != null) {
			for (DynamicObject model : models.values()) {
				updateModel(model, datasetId, dataSource);
			}
		}
		log.info("end-update-shrekData. use=" + LogUtils.use(begin) + "ms.");
	}

	private void beginUpdate() {
		CacheServiceHelper.clearCacheByScenVer();
	}


	private void updateModel(DynamicObject modelObj, final Long datasetId, DynamicObject dataSource) {
		if (modelObj == null) {
			log.info("model is null");
			return;
		}
		if (dataSource == null) {
			log.info("dataSource is null");
			return;
		}
		LogStats stats = new LogStats("budget-update-log : ");
		IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelObj.getLong("id"));
		Model model = modelCacheHelper.getModelobj();

		stats.addInfo("begin-update-" + model.getNumber());
		boolean hasSaveSource = false;
		// The new data source is set on the cached model here. It is persisted only at the end,
		// after all cube work, so an exception thrown earlier leaves the stored record unchanged.
		if (model.getDataSourceId() == null || model.getDataSourceId() == 0L
				|| model.getDataSourceId().compareTo(dataSource.getLong("id")) != 0) {
			hasSaveSource = true;
			model.setDataSourceId(dataSource.getLong("id"));
		}

		// The cube's dataset takes the model's own id and number.
		if (model.isModelByEB()) {
			Dataset dataset = new Dataset(model.getId(), model.getNumber());
			ShrekConfig config = ShrekConfigServiceHelper.getEBConfig();
			ShrekOlapServiceHelper.createCube(model, dataset, modelCacheHelper, config);
		} else {
			String sql = "select fid, fnumber from t_eb_dataset where fmodel = ?";
			Object[] sqlParams = new Object[] { model.getId() };
			// A given dataset id narrows the query to that one dataset; otherwise every dataset of
			// the model is processed.
			if (IDUtils.isNotNull(datasetId)) {
				sql += (" and fid = ?");
				sqlParams = new Object[] { model.getId(), datasetId };
			}
			List<Map<String, Object>> datasets;
			try (DataSet ds = DB.queryDataSet("queryDataset", BgBaseConstant.epm, sql, sqlParams)) {
				datasets = CommonServiceHelper.transDataSet(ds);
			}
			ShrekConfig config = ShrekConfigServiceHelper.getBgMDConfig();
			for (Map<String, Object> datasetObj : datasets) {
				Dataset dataset = new Dataset((Long) datasetObj.get("fid"), (String) datasetObj.get("fnumber"));
				// cube不存在时创建，否则更新
				if (!ShrekOlapServiceHelper.existCube(model, dataset)) {
					ShrekOlapServiceHelper.createCube(model, dataset, modelCacheHelper, config);
				} else {
					ShrekOlapServiceHelper.updateCube(model, dataset, modelCacheHelper, config);
				}
				syncOlapData2Shrek(modelCacheHelper, dataset, stats);
			}
		}

		if (hasSaveSource) {
			DynamicObject saveModel = new DynamicObject(EntityMetadataCache.getDataEntityType("epm_model"));
			saveModel.set("id", model.getId());
			saveModel.set("datasource", dataSource);
			// A fresh global id is written as the version with each data source change.
			saveModel.set("version", DBServiceHelper.genGlobalLongId());
			SaveServiceHelper.update(new DynamicObject[] { saveModel });
		}
		stats.addInfo("end-update.");
		log.info(stats.toString());
	}

	// 同步olap数据
	private void syncOlapData2Shrek(IModelCacheHelper modelCacheHelper, Dataset dataset, LogStats stats) {
		// Any null argument skips the sync silently.
		if (modelCacheHelper == null || dataset == null || stats == null) {
			return;
		}
		stats.addInfo("begin-update-dataset. number=" + dataset.getNumber());
		IShrekSave shrekOlapSave = null;
		try {
			String CUBEMANAGER_FIELDS = "ftable, fpartition, fkey";
			// fcubeid is matched with the model id and fkey with the dataset id plus an underscore
			// and a wildcard, so dataset 123 gives the pattern 123_%.
			String sql = "select " + CUBEMANAGER_FIELDS + " from t_eb_cubemanager"
					+ " where fcubeid = ? and fkey like ?";
			// fkey以datasetId为前缀
			Object[] sqlParams = new Object[] { modelCacheHelper.getModelobj().getId(),
					dataset.getId() + "_" + '%' };
			List<CheckUtils.FactTableInfo> tables = Lists.newLinkedList();
			try (DataSet ds = DB.queryDataSet("queryCubeManager", BgBaseConstant.epm, sql, sqlParams)) {
				for (Row row : ds) {
					tables.add(CheckUtils.FactTableInfo.of(row.getString("ftable"), row.getInteger("fpartition"),
							row.getString("fkey")));
				}
			}

			List<Dimension> dimensions = modelCacheHelper.getDimensionList(dataset.getId());
			// 查询维度成员是否已创建,避免报错
			Map<String, Set<String>> existMember = new HashMap<>(16);
			for (Dimension dimension : dimensions) {
				Set<String> allMembers = ShrekOlapServiceHelper.getAllMembers(modelCacheHelper.getModelobj(), dataset, dimension.getNumber());
				existMember.put(dimension.getNumber(), allMembers);
			}
			final Model model = modelCacheHelper.getModelobj();
			final String[] dimensionNums = modelCacheHelper.getDimensionNums(dataset.getId());
			final Long busModelByDataSet = modelCacheHelper.getBusModelByDataSet(dataset.getId());

			if (!tables.isEmpty()) {
				stats.addInfo("begin-update-data.");
				// Partition suffixes are three digits, so index 7 gives "007".
				DecimalFormat PDF = new DecimalFormat("000");
				List<String> fields = Lists.newArrayListWithCapacity(dimensions.size() + 2);
				List<Field> fieldMeta = Lists.newArrayListWithCapacity(dimensions.size() + 2);
				// id字段
				fieldMeta.add(new Field("fid", DataType.LongType));
				// fid and the value take the first two field positions, matching the select column
				// order. getMemberMeta therefore starts reading dimensions at position 2.
				fieldMeta.add(new Field("fvalue", DataType.BigDecimalType));
				buildFieldMeta(dimensions, fields, fieldMeta);
				RowMeta meta = new RowMeta(fieldMeta.toArray(new Field[0]));
				// 事实表数据
				for (CheckUtils.FactTableInfo table : tables) {
					// A partition count of 0 reads no tables for that entry.
					for (int index = 0; index < table.getPartition(); index++) {
						// 分区表
						String tableName = OlapTableUtils.getFactTableName(table.getTableKey(), PDF.format(index));
						// Empty partition tables are skipped before a save session is opened.
						if (SqlBatchUtils.hasData(tableName)) {
							sql = "select fid, fvalue, " + String.join(",", fields) + " from " + tableName;
							try (DataSet ds = DB.queryDataSet("queryData", BgBaseConstant.epm, sql)) {
								try {
									// 使用默认idCodes
									shrekOlapSave = ShrekOlapServiceHelper.saveData(model, dataset, dimensionNums, ShrekIdCodeUtils.getDefaultIdCodes(stats));
									if (shrekOlapSave != null) {
										while (ds.hasNext()) {
											Row row = ds.next();
											String[] memberMeta = getMemberMeta(row, meta, dimensions, existMember, stats, modelCacheHelper, busModelByDataSet);
											// A row with any unresolvable member comes back null
											// and is skipped; it has already been logged in
											// getMemberMeta.
											if (memberMeta != null) {
												shrekOlapSave.add(memberMeta, row.getBigDecimal("fvalue"));
											}
										}
									}
								} finally {
									if (shrekOlapSave != null) {
										shrekOlapSave.close();
									}
								}
							}
						}
					}
				}
				stats.add("end-update-data.");
			}

			// 其他数据
			String tableName = OlapTableUtils.getOtherTableName(dataset.getId());
			if (SqlBatchUtils.hasData(tableName)) {
				stats.addInfo("begin-update-otherData.");
				List<String> fields = Lists.newArrayListWithCapacity(dimensions.size() + 2);
				List<Field> fieldMeta = Lists.newArrayListWithCapacity(dimensions.size() + 2);
				// id字段
				fieldMeta.add(new Field("fid", DataType.LongType));
				fieldMeta.add(new Field("fdata", DataType.StringType));
				buildFieldMeta(dimensions, fields, fieldMeta);
				RowMeta meta = new RowMeta(fieldMeta.toArray(new Field[0]));
				sql = "select fid, fdata, " + String.join(",", fields) + " from " + tableName;
				try (DataSet ds = DB.queryDataSet("queryData", BgBaseConstant.epm, sql)) {
					try {
						shrekOlapSave = ShrekOlapServiceHelper.saveData(model, dataset, dimensionNums, ShrekIdCodeUtils.getDefaultIdCodes(stats));
						if (shrekOlapSave != null) {
							while (ds.hasNext()) {
								Row row = ds.next();
								String[] memberMeta = getMemberMeta(row, meta, dimensions, existMember, stats, modelCacheHelper, busModelByDataSet);
								if (memberMeta != null) {
									shrekOlapSave.add(memberMeta, row.getString("fdata"));
								}
							}
						}
					} finally {
						if (shrekOlapSave != null) {
							shrekOlapSave.close();
						}
					}
				}
				stats.add("end-update-otherData.");
			}
		} catch (Throwable ex) {
			log.error("budget-update-log : ", ex);
			stats.addInfo(ex.getMessage());
			throw ex;
		} finally {
			stats.add("end-update-dataset.");
		}
	}

	// 存储字段
	private void buildFieldMeta(List<Dimension> dimensions, List<String> fields, List<Field> fieldMeta) {
		// Columns and fields are appended in dimension order, each typed as Long, so field i+2
		// lines up with dimension i.
		for (Dimension dimension : dimensions) {
			String column;
			if (BgDimensionServiceHelper.hasUserDefinedDimension(dimension)) {
				// A user-defined dimension whose mapped field is dim1 reads column fdim1. Other
				// dimensions look up their column by dimension number in the OLAP field map.
				column = "f" + dimension.getFieldMapped();
			} else {
				column = (String) OlapConstant.getFieldMap().get(dimension.getNumber());
			}
			fields.add(column);
			fieldMeta.add(new Field(column, DataType.LongType));
		}
	}

	// 存储member
	private String[] getMemberMeta(Row row, RowMeta meta, List<Dimension> dimensions,
			Map<String, Set<String>> existMember, LogStats stats, IModelCacheHelper modelCacheHelper,
			Long busModelByDataSet) {
		// Missing arguments or an empty dimension list yield null, which the caller treats as a
		// row to skip.
		if (row == null || meta == null || dimensions == null || dimensions.isEmpty() || stats == null) {
			return null;
		}
		String[] memberMeta = new String[dimensions.size()];
		// 错误数据直接跳过
		boolean error = false;
		// The dimension count comes from the metadata minus its two leading fields. For example, 5
		// fields give 3 dimensions, read from positions 2, 3 and 4.
		int dimensionCount = meta.getFieldCount() - 2;
		for (int i = 0; i < dimensionCount; i++) {
			Long memberId = row.getLong(meta.getFieldName(i + 2));
			Dimension dimension = dimensions.get(i);
			if (dimension != null) {
				Set<String> existMembers = existMember.get(dimension.getNumber());
				// The member is looked up across any view of the dataset's business model.
				Member member = modelCacheHelper.getMemberByAnyView(busModelByDataSet, dimension.getNumber(), memberId);
				if (member != null) {
					String number = member.getNumber();
					// 成员存在时更新
					if (existMembers.contains(number)) {
						memberMeta[i] = number;
					} else {
						// The loop keeps going after an error, so the log shows every number that
						// was resolved, with unresolved slots left null.
						error = true;
					}
				} else {
					error = true;
				}
			} else {
				error = true;
			}
		}
		if (error) {
			// Shows which slots failed, for example [A1, null, P2].
			stats.addInfo("error:" + Arrays.toString(memberMeta));
			return null;
		}
		return memberMeta;
	}
}
