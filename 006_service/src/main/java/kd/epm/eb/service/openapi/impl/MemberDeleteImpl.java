/*
 * Deletes dimension members by number through the open API, reporting each number either in the
 * success set or with a message in the errors map. $delete verifies the required keys, trims and
 * de-duplicates the requested numbers, and resolves them against the dimension in the model cache.
 * Any number that resolves to no member is recorded as an error. It then builds a minimal FormView
 * with a page cache so MemberDeleteAction can run without a real form, and runs that action once
 * per member. A business exception on one member is recorded and the loop continues with the next.
 */
package kd.epm.eb.service.openapi.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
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
import kd.epm.eb.formplugin.dimension.action.MemberDeleteAction;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

public class MemberDeleteImpl extends AbstractImpl {

	public static MemberDeleteImpl get(@NotNull LogStats stats) {
		return new MemberDeleteImpl(stats);
	}

	private MemberDeleteImpl(@NotNull LogStats stats) {
		super(stats);
	}

	public Map<String, Object> delete(Map<String, Object> params) {
		Map<String, Object> result;
		try {
			result = $delete(params);
		} finally {
			destory();
		}

		return result;
	}

	private static final String[] compelKeys = { ApiConstant.MODEL_Number, ApiConstant.DIMENSION_NUMBER, ApiConstant.VIEW_NUMBER, ApiConstant.MEMBERS };

	@SuppressWarnings("unchecked")
	private Map<String, Object> $delete(Map<String, Object> params) {
		ApiObject apiObject = verify(params, compelKeys, Type.DELETE, true);

		Map<String, Object> result = new HashMap<>();
		Map<String, Object> errors = new LinkedHashMap<>();
		Set<String> success = new LinkedHashSet<>();
		result.put(ApiConstant.SUCCESS, success);
		result.put(ApiConstant.ERRORS, errors);

		long modelId = apiObject.model.getLong("id");
		long dimensionId = apiObject.dimension.getLong("id");
		// Without a view, id 0 is used for both the member lookup and the DimManagerInfo of view
		// members.
		long viewId = apiObject.view != null ? apiObject.view.getLong("id") : 0L;

		List<String> memberNums = Collections.emptyList();
		Object memberValue = params.get(ApiConstant.MEMBERS);
		// A members value that is not a List is treated like an empty list, so the method returns
		// empty success and errors.
		if (memberValue instanceof List) {
			memberNums = (List<String>) memberValue;
		}

		if (memberNums.isEmpty()) {
			return result;
		}

		// Null entries are dropped and duplicates after trimming collapse, e.g. ["A ", "A", null]
		// becomes ["A"]. The list is then refilled in place with these values.
		Set<String> trimmedNums = new HashSet<>(memberNums.size());
		for (String memberNumber : memberNums) {
			if (memberNumber != null) {
				trimmedNums.add(memberNumber.trim());
			}
		}
		memberNums.clear();
		memberNums.addAll(trimmedNums);

		IModelCacheHelper modelCacheHelper = getModelCache(modelId);
		Dimension dimension = modelCacheHelper.getDimension(dimensionId);

		List<Member> members = dimension.getMemberByNumbers(viewId, memberNums);

		// A size mismatch means some numbers did not resolve. Each number left after removing the
		// numbers of the found members gets the not-exist error.
		if (members.size() != memberNums.size()) {
			Set<String> missingNumbers = new LinkedHashSet<>(memberNums);
			members.forEach(m -> missingNumbers.remove(m.getNumber()));
			for (String memberNum : missingNumbers) {
				errors.put(memberNum, ResManager.loadKDString("维度成员不存在。", "AbstractImpl_0", "epm-eb-mservice",
						new Object[0]));
			}
		}

		if (!members.isEmpty()) {
			// The view, page id, app id and entity type id give the action a form context, and all
			// deletions below share them.
			FormView view = new FormView();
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

			IFormPlugin plugin = new AbstractFormPlugin();

			for (Member member : members) {
				try {
					DimManagerInfo dimInfo;
					// View members are identified by their vid together with the view id; other
					// members are identified by their own id.
					if (member instanceof ViewMember) {
						dimInfo = new DimManagerInfo(modelId, dimensionId,
								((ViewMember) member).getVid(), viewId);
					} else {
						dimInfo = new DimManagerInfo(modelId, dimensionId, member.getId());
					}

					// 成员带有数据集时传入数据集
					Long memberDatasetId = member.getDatasetId();
					if (memberDatasetId != null) {
						dimInfo.setDataset(memberDatasetId);
					}

					MemberDeleteAction action = new MemberDeleteAction(view, plugin, view.getModel(), pageCache,
							dimInfo);
					action.setActionKey("btn_delmember");
					action.setPermKey(DimMembActionEnum.DELETE.getKey());
					// beforeAction runs before doAction. A KDBizException from either keeps the
					// number out of success and puts its message in errors; other exceptions are
					// not caught here.
					action.beforeAction();
					action.doAction();
					success.add(member.getNumber());
				} catch (KDBizException e) {
					errors.put(member.getNumber(), e.getMessage());
				}
			}
		}
		return result;
	}
}
