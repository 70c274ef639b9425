package kd.epm.epbs.business.mservice;

import java.util.Set;

import kd.epm.epbs.common.bean.EpbsContext;

/**
 * The business-component service an app gives the platform: the models a user may use for a
 * permission item of a form.
 */
public interface EpbsBizCommonMsService {

    /**
     * The ids of the allowed models; the request comes as context data.
     */
    Set<Long> queryModelPerm(EpbsContext context);
}
