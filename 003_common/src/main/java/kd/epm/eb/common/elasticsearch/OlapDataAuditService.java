/*
 * Sends OLAP data-change events to the audit publisher and adds audit details to OLAP save
 * commands before they run. enhanceCommandWithAudit records trace info from the thread's save and
 * operation contexts, looks up the model id from its number, and passes the command to the audit
 * helper. Calling setOperationContextDefaultFormId first supplies a form id when no operation
 * context is bound.
 */
package kd.epm.eb.common.elasticsearch;

import com.google.common.collect.Lists;

import java.util.Objects;

import kd.bos.context.OperationContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.CommandInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.mq.publisher.AuditPublisher;
import kd.epm.eb.common.olapdao.OlapContext;
import kd.epm.eb.common.olapdao.SaveDataContext;
import kd.epm.eb.common.utils.CacheServiceHelper;
import kd.epm.epbs.business.log.audit.OlapAuditServiceHelper;
import kd.epm.epbs.business.log.trace.BaseOlapOpTarget;
import kd.epm.epbs.business.log.trace.OlapTraceServiceHelper;

public class OlapDataAuditService {

    private static final Log LOG = LogFactory.getLog(OlapDataAuditService.class);

    public OlapDataAuditService(){
    }

    public void insertDoc(OlapDataBusinessEvent event) {
        // The second argument is passed as false on every call made from this class.
        AuditPublisher.publishMessage(event, false);
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialisation makes that creation happen only once across threads.
     */
    private static class InnerClass{
        private static OlapDataAuditService instance = new OlapDataAuditService();
    }
    public static OlapDataAuditService getInstance(){
        return InnerClass.instance;
    }

    /**
     * 清除指定账套的数据审计开关缓存
     * @param modelNumber 账套编码
     */
    public void clearCache(String modelNumber) {
        // String concatenation turns a null modelNumber into the text "null" with the suffix, so
        // no exception is thrown here.
        String cacheKey = modelNumber + "isOpenOlapDataAudit";
        CacheServiceHelper.remove(cacheKey);
    }


    /**
     * 填充审计命令
     *
     * @param modelNumber   账套编码
     * @param cubeNumber    立方体编码
     * @param commandInfo   命令
     */
    public void enhanceCommandWithAudit(String modelNumber, String cubeNumber, CommandInfo commandInfo) {
        Objects.requireNonNull(commandInfo,"parameter commandInfo can not be null");
        SaveDataContext saveDataContext = OlapContext.getSaveDataContext();
        // 单据FormId取自OperationContext
        OperationContext operationContext = OperationContext.get();
        // Trace info is recorded only when an operation context is bound; without a save context
        // the event enum passed is null.
        if(operationContext != null) {
            OlapTraceServiceHelper.setTraceOpInfo(null != saveDataContext ? saveDataContext.getEventEnum() : null,
                    new BaseOlapOpTarget(operationContext.getFormId()));
        }
        // The model is looked up by shownumber; if no row matches, the method returns without
        // adding audit details and without any error.
        DynamicObject modelDyn = QueryServiceHelper.queryOne("epm_model", "id",
                new QFilter("shownumber", "=", modelNumber).toArray());
        if(null != modelDyn){
            // The single command is wrapped in a one-element list for the helper.
            OlapAuditServiceHelper.enhanceCommandWithAudit(modelDyn.getLong("id"),cubeNumber,Lists.newArrayList(commandInfo));
        }
    }

    /**
     * 设置操作上下文中默认的FormId
     *
     * @param formId 当前表单标识
     */
    public void setOperationContextDefaultFormId(String formId) {
        // 无有效上下文绑定时再设置
        OperationContext context = OperationContext.get();
        // An operation context that is already bound is left as it is, so its form id is never
        // overwritten.
        if (context == null) {
            context = new OperationContext();
            context.setFormId(formId);
            OperationContext.set(context);
        }
    }
}
