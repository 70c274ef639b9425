/*
 * One-time upgrade step that reads every execution-analysis scheme id and asks the remote
 * MemberQuoteService to delete those schemes' member references, in batches. The entry point runs
 * inside a new transaction. It skips the work when the update record "DelExeAnalyseSchemeMemQuote"
 * already exists, and after a run it stores that record with the scheme count as its log.
 */
package kd.epm.eb.service.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.utils.UpdateRecordHelper;

public class DelExecuteAnalyseSchemeMemQuoteServiceImpl implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try(TXHandle tx = TX.requiresNew("DelExecuteAnalyseSchemeMemQuoteServiceImpl")){
            try {
                // The record is written only after execute returns, so an exception leaves it
                // unset and the step runs again on the next upgrade. The catch also marks the new
                // transaction for rollback.
                if(!UpdateRecordHelper.isUpdated("DelExeAnalyseSchemeMemQuote")){
                    String log = execute();
                    UpdateRecordHelper.addRecord("DelExeAnalyseSchemeMemQuote", log, null, true);
                }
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
     * 查询执行分析方案，删除其成员引用
     */
    public String execute(){
        int count = 0;
        String sql = "select fid from t_eb_execschemeentity";
        try(DataSet ds = DB.queryDataSet("queryScheme", BgBaseConstant.epm, sql)) {
            if (ds != null) {
                List<Long> schemeIds = new ArrayList<>(16);
                for (Row row : ds) {
                    Long fid = row.getLong("fid");
                    schemeIds.add(fid);

                    //超过5000个，立即处理
                    if(schemeIds.size()>5000){
                        deleteQuote(schemeIds);
                        schemeIds.clear();
                    }
                    count ++;
                }
                if(!schemeIds.isEmpty()){
                    deleteQuote(schemeIds);
                }
            }
        }

        // count tallies every row read, including rows already flushed, giving for example
        // "schemeAmount:12000". It is 0 when the table is empty or the query returns null.
        return String.format("schemeAmount:%s", count);
    }

    /**
     * 执行分析方案，删除成员引用关系
     */
    private void deleteQuote(List<Long> schemeIds) {
        DispatchServiceHelper.invokeBizService("epm", "eb", "MemberQuoteService", "delete", new Object[]{MemberQuoteResourceEnum.ExecAnalyseScheme.getType(), schemeIds});
    }

}
