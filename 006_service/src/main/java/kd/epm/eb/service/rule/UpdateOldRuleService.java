/*
 * Upgrades a model's old rule data while holding a distributed lock. It rewrites the rule relation
 * data, drops the model's rules from the rule cache, and then hands error repair and
 * member-reference building to a thread pool. Manual calls run every time. Automatic calls run
 * once per model, tracked by an update record keyed "oldrule_" plus the model id.
 */
package kd.epm.eb.service.rule;

import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.bizrule.RuleRelationService;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.UpdateRecordHelper;
import kd.epm.eb.formplugin.rulemanage.utils.RuleUtils;
import kd.epm.eb.olap.impl.bizrule.RuleService;

/**
 * 更新旧的规则数据
 */
public class UpdateOldRuleService {

	private static final Log log = LogFactory.getLog(UpdateOldRuleService.class);

	/**
	 * 控制单个模型升级
	 */
	public void autoUpdateOldRule(Long modelId, boolean hasAuto){
		log.info("autoUpdateOldRule_modelId:" + modelId);
		// The lock name is the class name, not the model id, so an update of one model blocks
		// every other model. tryLock does not wait, so a call that loses the race returns without
		// doing anything.
		DLock lock = DLock.create(UpdateOldRuleService.class.getName());
		if(lock.tryLock()){
			try {
				//非自动触发时，每次都执行
				if(!hasAuto){
					RuleRelationService.getInstance().updateOldData(modelId, false);
					RuleService.getInstance().deleteRuleFromCacheByModel(modelId);

					// The pooled task may still be running after the unlock below. Its exceptions
					// are only logged, so the caller never learns that a repair failed.
					EpmThreadPools.CommPools.execute(() -> {
						//修复错误数据
						try {
							RuleUtils.fixErrorData(modelId);
						} catch(Exception e) {
							log.error("autoUpdateOldRule_fixErrorData_error:", e);
						}

						//建立成员引用关系
						try {
							RuleUtils.createMemberReference(modelId);
						} catch (Exception e) {
							log.error("autoUpdateOldRule_createMemberReference_error:", e);
						}
					});
				}

				//自动触发时，每个模型只执行一次
				if(hasAuto && !UpdateRecordHelper.isUpdated("oldrule_" + modelId)){
					RuleRelationService.getInstance().updateOldData(modelId, false);
					RuleService.getInstance().deleteRuleFromCacheByModel(modelId);
					// The record is written before the background repair starts, so a repair that
					// fails is not retried by later automatic calls.
					UpdateRecordHelper.addRecord("oldrule_" + modelId, null, null, true);
					EpmThreadPools.CommPools.execute(() -> {
						//修复错误数据
						try {
							RuleUtils.fixErrorData(modelId);
						} catch(Exception e) {
							log.error("autoUpdateOldRule_fixErrorData_error:", e);
						}

						//建立成员引用关系
						try {
							RuleUtils.createMemberReference(modelId);
						} catch (Exception e) {
							log.error("autoUpdateOldRule_createMemberReference_error:", e);
						}
					});
				}
			}catch (Throwable e){
				log.error("autoUpdateOldRule_updateOldData_error:", e);
			}finally {
				lock.unlock();
			}
		}
	}

}
