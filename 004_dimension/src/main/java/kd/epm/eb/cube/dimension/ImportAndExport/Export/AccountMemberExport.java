/*
 * Exports account-dimension members with extra account columns. It reuses the base export flow but
 * replaces the member query, so rows are chosen by model and dataset rather than by dimension id.
 * After the common columns it adds aggregation operator, account type, debit/credit direction and
 * linked metrics, followed by custom properties. Metric lookups are loaded once per exporter and
 * shared by all rows.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.MetricUtils;
import kd.epm.eb.common.utils.StringUtils;

import org.apache.poi.ss.usermodel.Row;

/**
 * 账户维导出
 */
public class AccountMemberExport extends DimMemberExportBasePlugin {
	
	/**
	 * Dataset whose members are exported; the query also matches rows whose dataset is 0.
	 */
	private final long datasetId;
	
	protected long getDatasetId() {
		return datasetId;
	}
	
	public AccountMemberExport(String memberKey, long modelId, long dimensionId, long datasetId) {
		// The base class receives view id 0 and the dataset is kept here, because the account
		// query filters on dataset instead.
		super(memberKey, modelId, dimensionId, 0L);
		this.datasetId = datasetId;
	}
	
	@Override
	protected SqlBuilder getQueryBuilder() {
		String entityTable = SysDimensionEnum.getMemberTableByNumber(getDimension().getNumber());
		String langTable = entityTable + "_l";
		SqlBuilder sql = new SqlBuilder();
		sql.append("select t.fid as id, t.fnumber as number, l.fname as name, t.faggoprt as aggoprt, t.fseq as dseq, t.fdisable as fdisable, t.fparentid as parent, t.fmembersource as membersource ");
		if (!getModel().isModelByEB()) {
			sql.append(", t.fshownumber as shownumber ");
		}
		if (Dimension.hasSimpleName(getMemberKey())) {
			sql.append(", l.fsimpleName as simpleName");
		}
		sql.append(", t.faccounttype as accounttype, t.fdrcrdirect as drcrdirect");
		
		sql.append(" from ").append(entityTable).append(" t ");
		sql.append(" left join ").append(langTable).append(" l on t.fid = l.fid ");
		sql.append(" where t.fmodelid = ? ", getModelId());
		// appendIn with the dataset id and 0L keeps rows of this dataset plus rows whose dataset
		// column is 0.
		sql.append(" and ").appendIn("t.fdataset", getDatasetId(), 0L);
		sql.append(" and l.flocaleid = ? ", RequestContext.get().getLang().getLocale().toString());
		return sql;
	}
	
	@Override
	protected void setSelfDataToBook(Row row, int cellNum, Map<String, Object> object, Map<String, Integer> numberRowHeadMap) {
		// Writes four account columns right after the common ones; cellNum is advanced locally, so
		// custom properties begin in the column after the metrics.
		setCellValue(row.createCell(cellNum++), getVoUtils().getAggOprt(object.get("aggoprt")));
		setCellValue(row.createCell(cellNum++), getVoUtils().transAccountType(object.get("accounttype")));
		setCellValue(row.createCell(cellNum++), getVoUtils().transDebitCreDit(object.get("drcrdirect")));
		setCellValue(row.createCell(cellNum++), tranceMetric((Long) object.get("id")));
		exportCustomProperty(row, cellNum, object);
	}
	
	private Map<Long, Set<String>> metricMap = null;
	private final Map<Set<String>, String> metricStrMap = Maps.newHashMap();
	
	/**
	 * Returns the account's metric numbers joined with commas, or null when the model is neither
	 * BGMD nor new EB or the account has no metrics. The account-to-metrics map for the whole
	 * model is queried on the first call only. Joined strings are cached per distinct set, so two
	 * accounts sharing the same metric set reuse one string.
	 */
	protected String tranceMetric(Long accountId) {
		String metrics = null;
		if (getModel().isModelByBGMD() || getModel().isModelByNewEB()) {
			if (metricMap == null) {
				metricMap = MetricUtils.queryMetricByAccount(getModelId());
			}
			Set<String> metricSet = metricMap.get(accountId);
			if (CollectionUtils.isNotEmpty(metricSet)) {
				metrics = metricStrMap.computeIfAbsent(metricSet, key -> StringUtils.join(metricSet, ','));
			}
		}
		return metrics;
	}
}
