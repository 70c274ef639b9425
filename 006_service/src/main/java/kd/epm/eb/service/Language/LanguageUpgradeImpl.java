/*
 * Copies name columns from five budget tables into their companion "_l" language tables, for the
 * current session locale, during an upgrade. beforeExecuteSqlWithResult reads ver as an optional
 * model id and calls the per-table wrappers in a fixed order. Each wrapper passes its table pair,
 * model column and field list to upgradeMultiLanguage. That method collects the ids that already
 * have a row for the current locale, reads the source rows, and builds insert parameters for each
 * id that is missing. It flushes them through executeBatch, which assigns generated primary keys
 * just before inserting. One LogStats instance is passed through every call and is logged once at
 * the end.
 */
package kd.epm.eb.service.Language;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.SqlBatchUtils;
import kd.epm.eb.common.utils.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * description: 数据迁移支持多语言
 */
public class LanguageUpgradeImpl implements IUpgradeService {
    public static final Log log = LogFactory.getLog(LanguageUpgradeImpl.class);

    /**
     * The column that every wrapper in this class copies into its language table.
     */
    public static final String FIELD_NAME = "fname";
    public static final String FIELD_SIMPLE_NAME = "fsimplename";
    public static final String FIELD_DESCRIPTION = "fdescription";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        // modelId stays null when ver is empty or does not parse. With null, upgradeMultiLanguage
        // covers every source row that lacks a language row, instead of only one model's rows.
        Long modelId = null;
        if (StringUtils.isNotEmpty(ver)) {
            try {
                modelId = IDUtils.toLong(ver);
            } catch (Exception ex) {
                log.error(CommonServiceHelper.getStackTraceStr(ex));
            }
        }
        LogStats stats = new LogStats("budget-upgrade-log:");
        stats.addInfo("begin-upgrade-language.");

        // An exception from any table stops the remaining tables in this sequence. The result is
        // then marked failed and carries the stack trace text.
        try {
            upgradeBusModel(modelId, stats);
            stats.add("end-upgrade-busModel.");
            upgradeDataset(modelId, stats);
            stats.add("end-upgrade-dataset.");
            upgradeApplicationScenario(modelId, stats);
            stats.add("end-upgrade-applicationScenario.");
            upgradeBgTemplate(modelId, stats);
            stats.add("end-upgrade-BgTemplate.");
            upgradeExamineCategory(modelId, stats);
            stats.add("end-upgrade-examineCategory.");

            result.setLog("language-upgrade-success.");
        } catch (Exception ex) {
            log.error("LanguageUpgradeImpl-error:", ex);
            result.setSuccess(false);
            result.setErrorInfo(CommonServiceHelper.getStackTraceStr(ex));
        } finally {
            stats.addInfo("end-upgrade-language.");
            log.info(stats.toString());
        }

        return result;
    }

    private void upgradeBusModel(Long modelId, @NotNull LogStats stats) {
        // Business models are filtered by fmodelid. The dataset wrapper below uses the column
        // fmodel instead.
        upgradeMultiLanguage(modelId,
                "fmodelid",
                "t_eb_businessmodel",
                "t_eb_businessmodel_l",
                new String[]{FIELD_NAME},
                stats);
    }

    private void upgradeDataset(Long modelId, @NotNull LogStats stats) {
        upgradeMultiLanguage(modelId,
                "fmodel",
                "t_eb_dataset",
                "t_eb_dataset_l",
                new String[]{FIELD_NAME},
                stats);
    }

    private void upgradeBgTemplate(Long modelId, @NotNull LogStats stats) {
        upgradeMultiLanguage(modelId,
                "fmodelid",
                "t_eb_template",
                "t_eb_template_l",
                new String[]{FIELD_NAME},
                stats);
    }

    private void upgradeExamineCategory(Long modelId, @NotNull LogStats stats) {
        upgradeMultiLanguage(modelId,
                "fmodelid",
                "t_eb_examinecategory",
                "t_eb_examinecategory_l",
                new String[]{FIELD_NAME},
                stats);
    }

    private void upgradeApplicationScenario(Long modelId, @NotNull LogStats stats) {
        upgradeMultiLanguage(modelId,
                "fmodelid",
                "t_eb_applicationscenario",
                "t_eb_applicationscenario_l",
                new String[]{FIELD_NAME},
                stats);
    }


    /**
     * 迁移多语言字段
     *
     * @param srcTable      原表
     * @param languageTable 语言表
     * @param fields        字段
     */
    protected void upgradeMultiLanguage(@NotNull String srcTable,
                                        @NotNull String languageTable,
                                        @NotNull String[] fields,
                                        LogStats stats) {
        // Passing a null model and column selects the not-exists branch, so every source row
        // without a language row is considered.
        upgradeMultiLanguage(null, null, srcTable, languageTable, fields, stats);
    }

    /**
     * 迁移多语言字段
     *
     * @param modelId       模型
     * @param modelFields   字段
     * @param srcTable      原表
     * @param languageTable 语言表
     * @param fields        字段
     */
    protected void upgradeMultiLanguage(Long modelId,
                                        String modelFields,
                                        @NotNull String srcTable,
                                        @NotNull String languageTable,
                                        @NotNull String[] fields,
                                        LogStats stats) {

        // A missing table is noted in stats and skipped, so the upgrade continues on databases
        // that lack it.
        if (!SqlBatchUtils.hasTable(srcTable)) {
            stats.addInfo("no src table - " + srcTable);
            return;
        }
        if (!SqlBatchUtils.hasTable(languageTable)) {
            stats.addInfo("no multi Language table - " + languageTable);
            return;
        }
        // With no fields there would be nothing to copy and the select and insert column lists
        // would be empty.
        if (fields.length == 0) {
            stats.addInfo("no fields - " + StringUtils.join(fields, ','));
            return;
        }

        // Ids that already have a row in the current locale. Source rows with these ids are
        // skipped, so a rerun inserts no duplicates for this locale.
        Set<Long> language = Sets.newLinkedHashSet();
        // Flush threshold: every 100000 collected rows are inserted and the list is emptied before
        // collection continues.
        int MAX_SIZE = 100000;
        int index = 0;

        List<Object[]> sqlParams = Lists.newArrayListWithExpectedSize(MAX_SIZE);
        // The three leading columns are fpkid, fid and flocaleid, plus one per field. For example,
        // a single field gives 4 placeholders per row.
        int sqlParamSize = 3 + fields.length;
        // Only the current session language is written and checked. Rows for other locales are
        // neither read nor created.
        String currLang = Lang.get().toString();

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from " + languageTable);
        // With a model, only language rows whose source row belongs to that model are read.
        // Otherwise, all language rows that have a matching source row are read.
        if (IDUtils.isNotNull(modelId) && StringUtils.isNotEmpty(modelFields)) {
            sqlBuilder.append(" where fid in (select fid from " + srcTable + " where " + modelFields + " = ?)", modelId);
        } else {
            sqlBuilder.append(" where exists (select fid from " + srcTable + " where fid = " + languageTable + ".fid)");
        }
        // The leading "and" relies on both branches above having opened a where clause.
        sqlBuilder.append(" and flocaleid = ?", currLang);

        try (DataSet ds = DB.queryDataSet("queryMulTable", BgBaseConstant.epm, sqlBuilder)) {
            if (ds != null) {
                for (Row row : ds) {
                    language.add(row.getLong("fid"));
                }
            }
        }

        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid," + StringUtils.join(fields, ',') + " from " + srcTable);
        // The model branch reads every row of the model, including ones already translated; those
        // are dropped by the language-set check below. The other branch excludes them in SQL,
        // except where only another locale's row exists.
        if (IDUtils.isNotNull(modelId) && StringUtils.isNotEmpty(modelFields)) {
            sqlBuilder.append(" where " + modelFields + " = ?", modelId);
        } else {
            sqlBuilder.append(" where not exists (select fid from " + languageTable + " where fid = " + srcTable + ".fid)");
        }

        // The insert statement is built once and reused for every batch flush.
        String sql = "insert into " + languageTable +
                "(fpkid,fid,flocaleid," + StringUtils.join(fields, ',') +
                ") values (" + SqlBatchUtils.getBatchParamsSql(sqlParamSize) + ")";

        try (DataSet ds = DB.queryDataSet("querySrcTable", BgBaseConstant.epm, sqlBuilder)) {
            if (ds != null) {
                for (Row row : ds) {
                    if (!language.contains(row.getLong("fid"))) {
                        Object[] sqlParam = new Object[sqlParamSize];
                        // fpkid is left null here and filled by executeBatch just before the
                        // insert.
                        sqlParam[0] = null;
                        sqlParam[1] = row.getLong("fid");
                        sqlParam[2] = currLang;

                        for (int i = 0, fieldCount = fields.length; i < fieldCount; i++) {
                            String content = row.getString(fields[i]);
                            // Values longer than 2000 characters are cut. For example, a
                            // 2500-character name is stored as its first 2000 characters. Null and
                            // empty values pass through unchanged.
                            if (StringUtils.isNotEmpty(content) && content.length() > 2000) {
                                content = content.substring(0, 2000);
                            }
                            sqlParam[3 + i] = content;
                        }

                        sqlParams.add(sqlParam);
                        // index counts the rows collected since the last flush. executeBatch
                        // clears sqlParams, and index is reset here to match.
                        if (++index >= MAX_SIZE) {
                            executeBatch(languageTable, sql, sqlParams);
                            index = 0;
                        }
                    }
                }
            }
        }

        // Final flush of the remainder below the threshold. It does nothing when the list is
        // empty.
        executeBatch(languageTable, sql, sqlParams);
    }

    /**
     * Generates one string id per pending row for languageTable, writes it into slot 0 of each
     * row, batch-inserts, then clears the list so the caller can keep filling the same list. The
     * ids must be set before the insert, because slot 0 is the fpkid column.
     */
    protected void executeBatch(String languageTable, String sql, List<Object[]> sqlParams) {
        if (!sqlParams.isEmpty()) {
            String[] ids = DBServiceHelper.genStringIds(languageTable, sqlParams.size());
            for (int i = 0, count = sqlParams.size(); i < count; i++) {
                sqlParams.get(i)[0] = ids[i];
            }
            DB.executeBatch(BgBaseConstant.epm, sql, sqlParams);
            sqlParams.clear();
        }
    }
}
