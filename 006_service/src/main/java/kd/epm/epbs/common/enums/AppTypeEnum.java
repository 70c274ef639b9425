package kd.epm.epbs.common.enums;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

/**
 * The applications of the platform's shared budgeting services.
 */
public enum AppTypeEnum {
    BGM("bgm");

    private final String appNum;

    AppTypeEnum(String appNum) {
        this.appNum = appNum;
    }

    public String getAppNum() {
        return appNum;
    }

    /**
     * The id of the application as deployed.
     */
    public String getAppId() {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appNum);
        // Null when the metadata cache has no application of this number, so callers must check.
        return appInfo == null ? null : appInfo.getId();
    }
}
