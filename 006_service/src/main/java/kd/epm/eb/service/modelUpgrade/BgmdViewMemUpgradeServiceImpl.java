/*
 * Upgrade hook that runs the old-model view-member upgrade at most once per update record key and
 * reports success with the upgrade's message.
 */
package kd.epm.eb.service.modelUpgrade;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.business.DimensionView.ViewMemberUpgradeService;
import kd.epm.eb.common.utils.UpdateRecordHelper;
import kd.epm.eb.olap.service.view.bean.UpgradeViewResult;

public class BgmdViewMemUpgradeServiceImpl implements IUpgradeService {

	public static final Log log = LogFactory.getLog(BgmdViewMemUpgradeServiceImpl.class);

	private static final String LOG_INFO = "bgmd_viewMemUpgrade_";

	private static final String PLANT_KEY = "BgmdViewMemUp";

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		UpgradeViewResult upgradeViewResult = new UpgradeViewResult();
		upgradeViewResult.setMessage("success");
		// The upgrade runs only when no record exists for PLANT_KEY. The record is added after the
		// upgrade, so if upgradeOldModel throws, no record is written and the next run tries
		// again.
		if (!UpdateRecordHelper.isUpdated(PLANT_KEY)) {
			upgradeViewResult = ViewMemberUpgradeService.upgradeOldModel(null);
			UpdateRecordHelper.addRecord(PLANT_KEY, null, null, true);
		}

		// Success is set to true in both branches. The log reads "success" when the upgrade was
		// skipped, and otherwise holds the upgrade's own message.
		result.setSuccess(true);
		result.setLog(upgradeViewResult.getMessage());

		log.info(LOG_INFO + "result:" + SerializationUtils.toJsonString(result));
		return result;
	}

}
