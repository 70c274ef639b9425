/*
 * Runs the examine data upgrade in its own new transaction. It reports success, or on any
 * exception the message and stack trace, through a fresh UpgradeResult, and marks the transaction
 * for rollback on failure.
 */
package kd.epm.eb.service.upgrade;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.business.examine.ExamineServiceHelper;

/**
 * Examine 数据升级
 */
public class ExamineUpgradeImpl extends AbstractUpgradeImpl {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(UpgradeResult result, Object[] params) {
        result = new UpgradeResult();
        try(TXHandle tx = TX.requiresNew("ExamineUpgradeImpl")) {
            try {
                // examineUpgrade is called with null. There is no update-record check here, so it
                // runs on every call of this step.
                ExamineServiceHelper.examineUpgrade(null);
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
}
