/*
 * Fills the org view of version copy schemes and version copy records that still lack one.
 * beforeExecuteSqlWithResult runs excute inside a new transaction. Any exception becomes a failed
 * result with the message as its log and the stack trace as its error info, and the transaction is
 * marked for rollback. excute runs two passes of the same shape. Each finds type '1' rows in
 * models of report type 6 or 7 whose forgview is null or 0, resolves the view entry of the model's
 * Entity dimension, and batch-writes that view id into forgview by fid. Both passes share the
 * transaction, so a failure in the second undoes the first.
 */
package kd.epm.eb.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.constant.BgBaseConstant;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @class:VersionDataValidationSchemeOrgViewInfoUpServiceImpl
 * @desc: 版本审核维度
 */
public class VersionDataValidationSchemeOrgViewInfoUpServiceImpl implements IUpgradeService {
    private static final Log loger = LogFactory.getLog(VersionDataValidationSchemeOrgViewInfoUpServiceImpl.class);




    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try (TXHandle tx = TX.requiresNew("VersionDataValidationSchemeOrgViewInfoUpServiceImpl")) {
            try {
                excute();
                result.setSuccess(true);
            } catch (Exception e) {
                result.setSuccess(false);
                // The error info is built as one stack frame per line, joined with CRLF.
                StackTraceElement[] arr = e.getStackTrace();
                StringBuilder sb = new StringBuilder();
                for (StackTraceElement ele : arr) {
                    sb.append(ele).append("\r\n");
                }
                result.setLog(e.getMessage());
                result.setErrorInfo(sb.toString());
                tx.markRollback();
            }
        }
        return result;
    }


    /**
     * Each pass reads all of its rows and closes the DataSet before the update batch is sent.
     */
    private void excute() {

        // 版本添加 刷选空维度sql
        String schemeIdSelectSql =
                "select  tev.fid ,tev.fbusinessmodel  ,tev.fschemename ,tev2.fviewid \n" +
                        "from  t_eb_versioncopyscheme tev \n" +
                        "left join t_eb_model tem  on tev.fmodel  = tem.fid \n" +
                        "left join t_eb_dimension ted on tev.fmodel  = ted.fmodelid \n" +
                        "left join t_eb_viewentry tev2 on tev2.fdimensionid  = ted.fid and tev.fbusinessmodel  = tev2.fid \n" +
                        "where tev.fschemetype  = '1'  and (tem.freporttype = '7' or tem.freporttype = '6' )\n" +
                        "and ted.fnumber  = 'Entity'   and (tev.forgview  is null or tev.forgview = 0) ";
        // Joins each scheme to its model, to that model's dimension numbered Entity, and to that
        // dimension's view entry whose fid equals the scheme's fbusinessmodel; fviewid is the id
        // of that view entry.
        DataSet ds = DB.queryDataSet("noOrgViewSchemeQurty", BgBaseConstant.epm, schemeIdSelectSql);
        List<Map<String, Long>> schemeList = new ArrayList<>(16);
        loger.info("schemeList:{}", schemeList.size());
        // try-with-resources on the existing variable closes the DataSet even if reading a row
        // throws.
        try (ds) {
            while (ds.hasNext()) {
                Row next = ds.next();
                // Each map pairs one scheme with the view it should get; for example, scheme 101
                // with view 55 becomes {schemeId=101, viewId=55}.
                Map<String, Long> scheme = new HashMap<>(2);
                scheme.put("schemeId", next.getLong("fid"));
                scheme.put("viewId", next.getLong("fviewid"));
                schemeList.add(scheme);
            }
        }

        // No batch is sent when no scheme matched the query.
        if (CollectionUtils.isNotEmpty(schemeList)) {
            String updateSql = "update t_eb_versioncopyscheme  set forgview  = ? where fid  = ? ";
            List<Object[]> params = new ArrayList<>(16);

            for (Map<String, Long> entry : schemeList) {
                Long fid = entry.get("schemeId");
                Long fviewId = entry.get("viewId");
                Object[] param = new Object[2];
                // The view id goes first and the fid second, matching the placeholder order of the
                // update.
                param[0] = fviewId;
                param[1] = fid;
                params.add(param);
            }
            loger.info("params:{}", params);
            DB.executeBatch(DBRoute.of("epm"), updateSql, params);
        }


        // 版本添加 刷选空维度sql
        String recordQuerySql =
                "select  tev.fid ,tev2.fviewid \n" +
                        "from  t_eb_versioncopyrecord tev \n" +
                        "left join t_eb_model tem  on tev.fmodelid  = tem.fid \n" +
                        "left join t_eb_dimension ted on tev.fmodelid  = ted.fmodelid \n" +
                        "left join t_eb_viewentry tev2 on tev2.fdimensionid  = ted.fid and tev.fbusinessmodel  = tev2.fid \n" +
                        "where tev.fschemetype  = '1' and (tem.freporttype = '7' or tem.freporttype = '6' )\n" +
                        "and ted.fnumber  = 'Entity'   and (tev.forgview  is null or tev.forgview = 0) ";
        // Uses the same filter and joins as the scheme pass, but the record table links to its
        // model through fmodelid instead of fmodel.
        DataSet record = DB.queryDataSet("noOrgViewRecordQurty", BgBaseConstant.epm, recordQuerySql);
        List<Map<String, Long>> recordList = new ArrayList<>(16);
        // Closes the record DataSet before the update batch runs.
        try (record) {
            while (record.hasNext()) {
                Row next = record.next();
                Map<String, Long> versionRecord = new HashMap<>(2);
                versionRecord.put("recordId", next.getLong("fid"));
                versionRecord.put("viewId", next.getLong("fviewid"));
                recordList.add(versionRecord);
            }
        }

        // Built like the scheme parameters: each entry is [viewId, recordId]. Unlike the scheme
        // pass, these parameters are not logged.
        if (CollectionUtils.isNotEmpty(recordList)) {
            String updateSql = "update t_eb_versioncopyrecord  set forgview  = ? where fid  = ? ";
            List<Object[]> params = new ArrayList<>(16);

            for (Map<String, Long> entry : recordList) {
                Long fid = entry.get("recordId");
                Long fviewId = entry.get("viewId");
                Object[] param = new Object[2];
                param[0] = fviewId;
                param[1] = fid;
                params.add(param);
            }
            // Shares the outer transaction, so a rollback here also undoes the scheme update.
            DB.executeBatch(DBRoute.of("epm"), updateSql, params);
        }
    }
}
