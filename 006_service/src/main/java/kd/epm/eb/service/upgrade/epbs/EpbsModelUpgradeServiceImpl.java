/*
 * Copies model rows from t_eb_model and their multilingual rows from t_eb_model_l into
 * t_epbs_model and t_epbs_model_l, keeping only models whose report type is EB, BG or BGMD. Source
 * rows are first read into parameter lists while the ids of copied models are collected. Then, in
 * one new transaction, target rows with those ids are deleted and the lists are batch-inserted, so
 * rerunning the step replaces rows rather than duplicating them. The report type is not copied as
 * it stands but turned into an application number, plus a delimited form when the target has an
 * fappnums column.
 */
package kd.epm.eb.service.upgrade.epbs;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.SqlBatchUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 数据表：epbs_model
 */
public class EpbsModelUpgradeServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        List<Object[]> params = new ArrayList<>(10);
        List<Object[]> multiLangParams = new ArrayList<>(10);


        // Report types are compared as enum index strings. Rows of any other type are skipped, and
        // so are their multilingual rows later.
        Set<String> reporttypes = Sets.newHashSet(ApplicationTypeEnum.EB.getIndex(), ApplicationTypeEnum.BG.getIndex(), ApplicationTypeEnum.BGMD.getIndex());
        String field = "fid,fnumber,fshownumber,fname,fdescription,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fstatus,fenable,freporttype,fdatasource";
        DataSet dataSet = DB.queryDataSet(this.getClass().getSimpleName() + ".upgrade", BgBaseConstant.epm, String.format("select %s from t_eb_model", field));

        List<Long> pkIds = new ArrayList<>(10);
        String[] fieldArr = field.split(",");
        // 检查t_epbs_model中是否存在fappnums字段
        boolean hasAppNums = SqlBatchUtils.hasColumn("t_epbs_model", "fappnums");
        while (dataSet.hasNext()) {
            Row next = dataSet.next();
            String freporttype = next.getString("freporttype");

            if (!reporttypes.contains(freporttype)) {
                continue;
            }

            List<Object> values = new ArrayList<>(10);
            // Values are added in field order without freporttype. This order must match epbsField
            // below, where fdatasource comes right before fappnum.
            for (String f : fieldArr) {
                // freporttype不直接写入，转换为fappnum
                if (!Objects.equals("freporttype", f)) {
                    Object value = next.get(f);
                    values.add(value);
                }
            }
            // The lowercased enum constant name becomes fappnum, so the EB index gives "eb". When
            // fappnums exists, ",eb," is also appended, putting the single app between delimiters.
            String appNum = ApplicationTypeEnum.getEnumByIndex(freporttype).name().toLowerCase(Locale.ROOT);
            values.add(appNum);
            if(hasAppNums) {
                values.add("," + appNum + ",");
            }

            params.add(values.toArray());
            pkIds.add(next.getLong("fid"));
        }
        dataSet.close();

        String multiLangField = "fpkid,fid,flocaleid,fname,fdescription";
        dataSet = DB.queryDataSet(this.getClass().getSimpleName() + ".upgrade", BgBaseConstant.epm, String.format("select %s from t_eb_model_l", multiLangField));
        // The count covers every multilingual row, not just those of copied models, so more ids
        // may be generated than used. copy leaves the original DataSet readable for the loop
        // below.
        int multiLangCount = dataSet.copy().count("fpkid", false);
        String[] multiLangIds = DB.genStringIds("t_epbs_model_l", multiLangCount);
        int index = 0;
        String[] multiLangFieldArr = multiLangField.split(",");
        while (dataSet.hasNext()) {
            Row next = dataSet.next();
            if (!pkIds.contains(next.getLong("fid"))) {
                continue;
            }

            List<Object> values = new ArrayList<>(10);
            // Each inserted row gets a freshly generated fpkid in place of its source fpkid. index
            // moves forward only for rows that are kept.
            values.add(multiLangIds[index]);
            for (String f : multiLangFieldArr) {
                if (Objects.equals("fpkid", f)) {
                    continue;
                }
                Object value = next.get(f);
                values.add(value);
            }
            multiLangParams.add(values.toArray());
            index++;
        }
        dataSet.close();

        // Both deletes use one placeholder per copied model id. They are built before the empty
        // check below, which returns early so no statement with an empty "in ()" is ever run.
        String deleteSql = String.format("delete from t_epbs_model where fid in (%s)", placeHolder(pkIds.size()));
        String epbsField = "fid,fnumber,fshownumber,fname,fdescription,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fstatus,fenable,fdatasource,fappnum";
        if(hasAppNums){
            // 如果fappnums字段存在数据库中需要单独处理
            epbsField = epbsField + ",fappnums";
        }
        String sql = String.format("insert into t_epbs_model (%s) values (%s)", epbsField, placeHolder(epbsField.split(",").length));

        // Multilingual rows are removed by the model fid, and only the rows of the copied models
        // are inserted.
        String deletemultiLangSql = String.format("delete from t_epbs_model_l where fid in (%s)", placeHolder(pkIds.size()));
        String multiLangSql = String.format("insert into t_epbs_model_l (%s) values (%s)", multiLangField, placeHolder(multiLangField.split(",").length));

        UpgradeResult result = new UpgradeResult();
        if(CollectionUtils.isEmpty(pkIds)){
            result.setSuccess(true);
            return result;
        }
        // Deletes run before inserts, so existing target rows with the same fid are replaced. An
        // exception rolls back all four statements and reports the message and stack trace.
        try (TXHandle tx = TX.requiresNew(this.getClass().getSimpleName())) {
            try {
                DB.execute(BgBaseConstant.epm, deleteSql, pkIds.toArray());
                DB.execute(BgBaseConstant.epm, deletemultiLangSql, pkIds.toArray());

                DB.executeBatch(BgBaseConstant.epm, sql, params);
                DB.executeBatch(BgBaseConstant.epm, multiLangSql, multiLangParams);

                result.setSuccess(true);
                // CHECKSTYLE:OFF
            } catch (Exception e) {
                result.setSuccess(false);
                StackTraceElement[] arr = e.getStackTrace();
                StringBuilder sb = new StringBuilder();
                for (StackTraceElement ele : arr) {
                    sb.append(ele.toString()).append("\r\n");
                }
                result.setLog(e.getMessage());
                result.setErrorInfo(sb.toString());
                tx.markRollback();
            }
            // CHECKSTYLE:ON
        }
        return result;
    }

    /**
     * Builds a comma-joined run of question marks: 3 gives "?,?,?" and 0 gives an empty string.
     */
    public static String placeHolder(int size) {
        StringJoiner stringJoiner = new StringJoiner(",");
        for (int i = 0; i < size; i++) {
            stringJoiner.add("?");
        }
        return stringJoiner.toString();
    }
}
