/*
 * Upgrade step that deletes the member references of every difference-analysis scheme through the
 * remote MemberQuoteService. It runs inside a new transaction and only while the update record
 * "DiffQuoteDeleteServiceImpl" is absent. Any exception becomes a failed result that carries the
 * message and stack trace.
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

public class DiffanalyzeschemeMemberQuoteDeleteServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try(TXHandle tx = TX.requiresNew("DiffQuoteDeleteServiceImpl")){
            try {
                // The record carries no log text. It is written only after every batch has been
                // sent, so any exception leaves it unset and the step runs again next time.
                if(!UpdateRecordHelper.isUpdated("DiffQuoteDeleteServiceImpl")){
                    execute();
                    UpdateRecordHelper.addRecord("DiffQuoteDeleteServiceImpl", null, null, true);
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
     * Reads all scheme ids and sends them in batches. A null DataSet or an empty table sends
     * nothing.
     */
    private void execute() {
        String sql = "select  fid from t_eb_diffanalyzescheme ";
        try(DataSet ds = DB.queryDataSet("queryScheme", BgBaseConstant.epm, sql)) {
            if (ds != null) {
                List<Long> schemeIdS = new ArrayList<>(16);
                for (Row row : ds) {
                    Long fid = row.getLong("fid");
                    schemeIdS.add(fid);
                    //超过5000个，立即处理
                    if(schemeIdS.size()>5000){
                        deleteQuote(schemeIdS);
                        schemeIdS.clear();
                    }
                }
                if(!schemeIdS.isEmpty()){
                    deleteQuote(schemeIdS);
                }
            }
        }
    }

    /**
     * 差异分析方案，删除成员引用关系
     */
    private void deleteQuote(List<Long> schemeIdS) {
        DispatchServiceHelper.invokeBizService("epm", "eb", "MemberQuoteService", "delete", new Object[]{MemberQuoteResourceEnum.DiffAnalyseScheme.getType(), schemeIdS});
    }

}
