/*
 * Epbs business component for this app that answers which models a user may use for a given entity
 * and permission item. queryModelPerm unpacks userId, entityNum and permItemId from the context's
 * data map and works out the application from the entity's form app id. It then returns the union
 * of default-permission models, the user's managed models and the models granted through roles.
 */
package kd.epm.eb.service.epbs;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.form.FormMetadataCache;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.permission.FunPermissionHelper;
import kd.epm.eb.model.permission.MemberPermHelper;
import kd.epm.epbs.business.mservice.EpbsBizCommonMsService;
import kd.epm.epbs.business.mservice.EpbsBizCommonMsServiceImpl;
import kd.epm.epbs.common.bean.EpbsContext;

/**
 * @Description epm-eb 提供epbs业务组件实现类;
 */
public class EpbsBizMsServiceImpl extends EpbsBizCommonMsServiceImpl implements EpbsBizCommonMsService {

    /**
     * 查询用户指定实体权限点有权的模型ids
     */
    @Override
    public Set<Long> queryModelPerm (EpbsContext context) {
        if (null == context.getData()) {
            // A context without data yields null, not an empty set, so callers must check for it.
            return null;
        }
        Map<String, Object> params = (Map<String, Object>) context.getData();
        Long userId = (Long) params.get("userId");
        String entityNum = (String) params.get("entityNum");
        String permItemId = (String) params.get("permItemId");
        // The application is found from the form metadata app id of the entity number passed in.
        ApplicationTypeEnum application = ApplicationTypeEnum.getEnumByNumber(FormMetadataCache.getFormAppId(entityNum));
        return getModelIdsWithPermItem(userId, entityNum, application, permItemId);
    }

    /**
     * 获取当前用户指定实体对应权限点下，有权实体管理模型列表
     */
    private Set<Long> getModelIdsWithPermItem(Long userId, String  entityType, ApplicationTypeEnum application, String permItemId){
        // A linked hash set drops models that appear in more than one source and keeps the order
        // in which the three sets are added.
        Set<Long> ids = Sets.newLinkedHashSet();
        // 通过模型默认权限
        Set<Long> effectives = FunPermissionHelper.getEffectiveByPermItemModel(entityType, application, permItemId);
        // 管理模型所有
        Set<Long> manageModelIds = MemberPermHelper.getLimitedModelListByUser();
        // These are the models granted to the user through roles on the epm_model dimension for
        // this entity and permission item.
        Set<Long> perRoleIds = FunPermissionHelper.getRoleModel(userId, "epm_model", application, entityType, permItemId);

        ids.addAll(effectives);
        ids.addAll(manageModelIds);
        ids.addAll(perRoleIds);
        return ids;
    }
}
