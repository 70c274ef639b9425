/*
 * Moves dimension members to new parents for an open API call by replaying the UI cut and paste
 * actions against a headless form view. The public move entry point delegates to $move and calls
 * destory in a finally block, so it runs even when an exception escapes. $move validates the
 * parameters and builds a result map holding a success set and an errors map. For each requested
 * member it looks up the member and its target parent in the model cache, cuts the member, pastes
 * onto the parent, and records the outcome under the member number. Only KDBizException becomes a
 * per-member error; any other exception aborts the whole call.
 */
package kd.epm.eb.service.openapi.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.FormView;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.ViewMember;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.dimensionEnums.DimMembActionEnum;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.cube.dimension.entitys.DimManagerInfo;
import kd.epm.eb.formplugin.dimension.action.MemberCutAction;
import kd.epm.eb.formplugin.dimension.action.MemberPasteAction;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

public class MemberMoveImpl extends AbstractImpl {

    /**
     * Returns a new instance on every call; the private constructor makes this factory the only
     * way to create one.
     */
    public static MemberMoveImpl get(@NotNull LogStats stats) {
        return new MemberMoveImpl(stats);
    }

    private MemberMoveImpl(@NotNull LogStats stats) {
        super(stats);
    }

    public Map<String, Object> move(Map<String, Object> params) {
        try {
            return $move(params);
        } finally {
            destory();
        }
    }

    /**
     * All four keys are required, and they are passed to verify together with the MOVE type.
     */
    private static final String[] compelKeys = {ApiConstant.MODEL_Number, ApiConstant.DIMENSION_NUMBER,ApiConstant.VIEW_NUMBER,ApiConstant.MEMBERS};
    private Map<String, Object> $move(Map<String, Object> params) {

        ApiObject apiObject = verify(params, compelKeys, Type.MOVE, true);

        // The result map is returned even when nothing was processed, so callers always find the
        // success and errors entries in it.
        Map<String, Object> result = new HashMap<>(16);

        Map<String, Object> errors = new LinkedHashMap<String, Object>(16);
        // Insertion-ordered collections keep the request order. A number given twice appears once
        // in success, and a later error for the same number replaces the earlier one in errors.
        Set<String> success = new LinkedHashSet<>();

        result.put(ApiConstant.SUCCESS, success);
        result.put(ApiConstant.ERRORS, errors);

        long modelId = apiObject.model.getLong("id");
        long dimensionId = apiObject.dimension.getLong("id");
        // A missing view gives id 0, and that id is passed to every member lookup below.
        long viewId = apiObject.view != null ? apiObject.view.getLong("id") : 0;


        // An empty member list returns the empty collections without touching the model cache or
        // building the form view.
        if (apiObject.members.isEmpty()) {
            return result;
        }
        IModelCacheHelper modelCacheHelper = this.getModelCache(modelId);
        Dimension dimension = modelCacheHelper.getDimension(dimensionId);

        // Headless form view so the cut/paste actions can run outside a UI
        FormView view = new FormView();
        // This one page cache is registered on the view and also handed to both actions, so the
        // paste step works against the same cache the cut step used.
        IPageCache pageCache = new PageCache("openapi");
        view.addService(IPageCache.class, pageCache);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setAppId(ApplicationTypeEnum.BGMD.getAppnum());
        formShowParameter.setPageId("openapi");
        FormConfig formConfig = new FormConfig();
        formConfig.setEntityTypeId("openapi");
        formShowParameter.setFormConfig(formConfig);
        view.initialize(formShowParameter);
        view.cacheFormShowParameter();
        Iterator<Map<String, Object>> memberIterator = apiObject.members.iterator();

        while(memberIterator.hasNext()) {
            Map<String, Object> entry = memberIterator.next();
            String number = (String)entry.get(ApiConstant.FIELD_NUMBER);
            String parent = (String)entry.get(ApiConstant.FIELD_PARENT);
            // Prefix for every error of this entry: number A1 with parent P gives "{member:A1,
            // parent:P} : " followed by the message.
            String errorMsg = "{member:" + number + ", parent:" + parent + "} : ";
            Member member = dimension.getMember(viewId, number);

            // A missing member is reported under its own number, and its parent is then not looked
            // up.
            if (member == null) {
                String tip = ResManager.loadResFormat("维度成员“%1”不存在。", "MemberDeleteImpl_1", "epm-eb-mservice", new Object[]{number});
                errors.put(number, errorMsg + tip);
            } else {

                String tip;
                Member parentMember = dimension.getMember(viewId, parent);
                // The error for a missing parent is still keyed by the moved member's number; the
                // parent's number appears only in the message.
                if (parentMember == null) {
                    tip = ResManager.loadResFormat("维度成员“%1”不存在。", "MemberDeleteImpl_1", "epm-eb-mservice", new Object[]{parent});
                    errors.put(number, errorMsg + tip);
                } else {
                    try {
                        IFormPlugin plugin = new AbstractFormPlugin();
                        DimManagerInfo dimInfo;
                        // A ViewMember is identified by getVid together with viewId, and any other
                        // member by its plain id.
                        if (member instanceof ViewMember) {
                            dimInfo = new DimManagerInfo(modelId, dimensionId, ((ViewMember)member).getVid(), viewId);
                        } else {
                            dimInfo = new DimManagerInfo(modelId, dimensionId, member.getId());
                        }

                        // The dataset is set only when the member carries one.
                        Long cutDatasetId = member.getDatasetId();
                        if (cutDatasetId != null) {
                            dimInfo.setDataset(cutDatasetId);
                        }

                        MemberCutAction action = new MemberCutAction(view, plugin, view.getModel(), pageCache, dimInfo);
                        action.setActionKey("btn_cut");
                        action.setPermKey(DimMembActionEnum.CUT.getKey());
                        this.executeAction(action, false);
                        // The same dimInfo is repointed from the moved member to the parent after
                        // the cut has run. The cut must therefore be executed first, and the paste
                        // then targets the parent and its dataset.
                        if (parentMember instanceof ViewMember) {
                            dimInfo.setMember(((ViewMember) parentMember).getVid());
                        } else {
                            dimInfo.setMember(parentMember.getId());
                        }

                        Long parentDatasetId = parentMember.getDatasetId();
                        if (parentDatasetId != null) {
                            dimInfo.setDataset(parentDatasetId);
                        }

                        MemberPasteAction memberPasteAction = new MemberPasteAction(view, plugin, view.getModel(), pageCache, dimInfo);
                        memberPasteAction.setActionKey("btn_paste");
                        memberPasteAction.setPermKey(DimMembActionEnum.PASTE.getKey());
                        // The paste action is executed twice, first with false and then with true.
                        // The member counts as a success only if the cut and both paste calls
                        // return without throwing.
                        this.executeAction(memberPasteAction, false);
                        this.executeAction(memberPasteAction, true);
                        success.add(number);
                    } catch (KDBizException e) {
                        // A business exception from the cut or the paste records its message under
                        // the member number, and the loop continues with the next entry.
                        tip = e.getMessage();
                        errors.put(number, errorMsg + tip);
                    }

                }
            }
        }

        return result;
    }

}
