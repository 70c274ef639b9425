package kd.epm.epbs.business.mservice;

/**
 * The base of an app's business-component service; the app implements what it serves.
 */
public abstract class EpbsBizCommonMsServiceImpl {
}
