/*
 * Turns a request map into an ApiObject and then writes members. verify copies each requested key
 * into the public ApiObject field of that name, checking emptiness, annotation and type. It then
 * resolves the model, dimension, view, dataset and currency numbers to records, in that order of
 * dependence. dealOpenApi adds or updates each member, recording per-member error messages instead
 * of stopping, then refreshes the leaf flags of the referenced parents. One model cache helper is
 * held per instance and rebuilt after every write, so later members see earlier ones.
 */
package kd.epm.eb.service.openapi.impl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.ViewMember;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.dimension.action.MemberBaseAction;
import kd.epm.eb.formplugin.dimension.action.MemberPasteAction;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.ApiObject;

/**
 * The engine of the member open APIs: reads and checks the request into an ApiObject, and adds or
 * updates the members it carries, each member's outcome in success or errors.
 */
public abstract class AbstractImpl {

    /**
     * Of these kinds, dealOpenApi treats ADDNEW apart from the rest, and verify exempts DELETE
     * from its list-of-maps check.
     */
    public enum Type {
        ADDNEW, UPDATE, DELETE, MOVE, QUERY
    }

    /**
     * The dimensions whose members the open APIs do not add or change.
     */
    private static final Collection<String> EXCLUDE = Arrays.asList(SysDimensionEnum.BudgetPeriod.getNumber(),
            SysDimensionEnum.Version.getNumber(), SysDimensionEnum.Metric.getNumber(), SysDimensionEnum.AuditTrail.getNumber(),
            SysDimensionEnum.ChangeType.getNumber(), SysDimensionEnum.DataType.getNumber());

    /**
     * Keys that may be left empty: no view means the dimension's own tree, no currency the default.
     */
    private static final Collection<String> OPTIONAL = Arrays.asList(ApiConstant.VIEW_NUMBER, ApiConstant.CURRENCY_NUMBER);

    /**
     * Supplied through the protected constructor and only handed back by getStats.
     */
    private final LogStats stats;
    /**
     * Lazily built helper for one model, shared by all methods of this instance; reload and
     * destory clear it.
     */
    private IModelCacheHelper modelCache;

    protected AbstractImpl(LogStats stats) {
        this.stats = stats;
    }

    public LogStats getStats() {
        return stats;
    }

    public Collection<String> getEXCLUDE() {
        return EXCLUDE;
    }

    /**
     * The helper is fetched for the first modelId asked and then kept; until it is cleared, a call
     * with another modelId gets that same helper.
     */
    public IModelCacheHelper getModelCache(long modelId) {
        if (modelCache == null) {
            modelCache = ModelCacheContext.getOrCreate(modelId);
        }
        return modelCache;
    }

    /**
     * Drops the state of the call.
     */
    public void destory() {
        // The next getModelCache call fetches a helper again.
        modelCache = null;
    }

    public ApiObject verify(Map<String, Object> params, String[] keys, Type type, boolean checkEmpty) {
        return verify(params, keys, new ApiObject(), type, checkEmpty);
    }

    /**
     * Reads the keys of the request into the ApiObject field of the same name and resolves them (model,
     * dimension, view, dataset); with checkEmpty, a key left empty is an error unless it is optional.
     */
    public ApiObject verify(Map<String, Object> params, String[] keys, ApiObject apiObject, Type type, boolean checkEmpty) {
        // Keys are handled in the given order, and resolve reads what earlier keys set. The model
        // must come first, the dimension before the view, and readQuery also needs the model.
        for (String key : keys) {
            Object value = params.get(key);
            // Null, an empty string or an empty collection counts as empty, except an empty
            // collection under the members key; members=[] therefore passes the check below.
            boolean empty = value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty()
                    && !ApiConstant.MEMBERS.equals(key);
            // Optional keys may stay empty even with checkEmpty; such a key is still copied to its
            // field but never resolved.
            if (checkEmpty && empty && !OPTIONAL.contains(key)) {
                throw new KDBizException(ResManager.loadResFormat("参数“%1”不能为空。", "AbstractImpl_1", "epm-eb-mservice", key));
            }
            // The query key has no field of its own; readQuery parses it into dimensions and
            // filters.
            if (ApiConstant.SHREK_QUERY_DATA.equals(key)) {
                readQuery(apiObject, value);
                continue;
            }
            try {
                // getField sees public fields only. An unknown key raises NoSuchFieldException and
                // turns into the format error below.
                Field field = ApiObject.class.getField(key);
                // Rejects the key when the field lacks @ApiParam, or when a non-null value is not
                // an instance of the field's type. Except for DELETE, it also rejects a list
                // holding anything but maps, such as a list of strings.
                if (field.getAnnotation(ApiParam.class) == null || value != null && !field.getType().isInstance(value)
                        || type != Type.DELETE && value instanceof List && ((List<?>) value).stream().anyMatch(m -> !(m instanceof Map))) {
                    throw new KDBizException(ResManager.loadResFormat("参数“%1”格式有误。", "AbstractImpl_2", "epm-eb-mservice", key));
                }
                field.set(apiObject, value);
            } catch (ReflectiveOperationException e) {
                throw new KDBizException(ResManager.loadResFormat("参数“%1”格式有误。", "AbstractImpl_2", "epm-eb-mservice", key));
            }
            // Empty values skip resolution, so an absent optional view or currency leaves its
            // record null.
            if (!empty) {
                resolve(apiObject, key);
            }
        }
        return apiObject;
    }

    private void resolve(ApiObject api, String key) {
        if (ApiConstant.MODEL_Number.equals(key)) {
            // The model is looked up by shownumber, not by number.
            api.model = QueryServiceHelper.queryOne("epm_model", "id, number, reporttype", new QFilter("shownumber", "=", api.modelNumber).toArray());
            check(api.model, "体系“%1”不存在。", "AbstractImpl_3", api.modelNumber);
        } else if (ApiConstant.DIMENSION_NUMBER.equals(key)) {
            api.dimension = QueryServiceHelper.queryOne("eb_dimension", "id, number, membermodel",
                    new QFilter("model", "=", api.model.getLong("id")).and("number", "=", api.dimNumber).toArray());
            check(api.dimension, "维度“%1”不存在。", "AbstractImpl_4", api.dimNumber);
            // The dimension is also taken from the model cache, and its member table name is
            // copied onto the queried record.
            api.cacheDim = getModelCache(api.model.getLong("id")).getDimension(api.dimNumber);
            api.dimension.set("membertable", api.cacheDim.getMemberTable());
        } else if (ApiConstant.VIEW_NUMBER.equals(key)) {
            // The view must belong to the resolved model and dimension, so the dimension key has
            // to come earlier in keys.
            api.view = QueryServiceHelper.queryOne("eb_dimensionview", "id, number", new QFilter("model", "=", api.model.getLong("id"))
                    .and("dimension", "=", api.dimension.getLong("id")).and("number", "=", api.viewNumber).toArray());
            check(api.view, "视图“%1”不存在。", "AbstractImpl_5", api.viewNumber);
        } else if (ApiConstant.DATASET_NUMBER.equals(key)) {
            DynamicObject dataset = QueryServiceHelper.queryOne("eb_dataset", "id, number",
                    new QFilter("model", "=", api.model.getLong("id")).and("number", "=", api.datasetNumber).toArray());
            check(dataset, "数据集“%1”不存在。", "AbstractImpl_6", api.datasetNumber);
            // Stores the same dataset under its number and under its id; dealOpenApi reads it back
            // by number.
            api.datasetMap.put(api.datasetNumber, dataset);
            api.datasetIdMap.put(dataset.getLong("id"), dataset);
        } else if (ApiConstant.CURRENCY_NUMBER.equals(key)) {
            DynamicObject currency = QueryServiceHelper.queryOne("epm_currencymembertree", "id",
                    new QFilter("model", "=", api.model.getLong("id")).and("number", "=", api.currencyNumber).toArray());
            check(currency, "币种“%1”不存在。", "AbstractImpl_12", api.currencyNumber);
            // An immutable one-entry map from the currency number to its id.
            api.currencys = Map.of(api.currencyNumber, currency.getLong("id"));
        }
    }

    /**
     * The query of the request, the members to read by dimension number: the dimensions in their order,
     * and the members of each dimension given some (a dimension given none is read on all its members).
     */
    private void readQuery(ApiObject api, Object query) {
        // Only a map is accepted; a list or a string of dimensions is a format error.
        if (!(query instanceof Map)) {
            throw new KDBizException(ResManager.loadResFormat("参数“%1”格式有误。", "AbstractImpl_2", "epm-eb-mservice", ApiConstant.SHREK_QUERY_DATA));
        }
        Map<?, ?> members = (Map<?, ?>) query;
        // The array is sized to the map and filled in the map's iteration order.
        api.dimensions = new String[members.size()];
        api.filters = new HashMap<>();
        int i = 0;
        for (Map.Entry<?, ?> entry : members.entrySet()) {
            String dim = String.valueOf(entry.getKey());
            // Every key must be a dimension of the model in the cache; an unknown one fails the
            // whole query.
            if (getModelCache(api.model.getLong("id")).getDimension(dim) == null) {
                throw new KDBizException(ResManager.loadResFormat("维度“%1”不存在。", "AbstractImpl_4", "epm-eb-mservice", dim));
            }
            api.dimensions[i++] = dim;
            // A non-collection or empty value adds no filter. Given members become strings, so
            // [1001, "A"] becomes {"1001", "A"}.
            if (entry.getValue() instanceof Collection && !((Collection<?>) entry.getValue()).isEmpty()) {
                api.filters.put(dim, ((Collection<?>) entry.getValue()).stream().map(String::valueOf).collect(Collectors.toSet()));
            }
        }
    }

    /**
     * Raises the localized not-found message, filled with the number, when the lookup found
     * nothing.
     */
    private static void check(DynamicObject found, String text, String resId, String number) {
        if (found == null) {
            throw new KDBizException(ResManager.loadResFormat(text, resId, "epm-eb-mservice", number));
        }
    }

    /**
     * The members whose leaf flag may change when the members of the numbers take new members below:
     * those members themselves.
     */
    protected Set<String> queryRefNumberParent(ApiObject apiObject, Set<String> refNumbers) {
        // Returns a copy in the same order; a subclass may override this to widen the set.
        return new LinkedHashSet<>(refNumbers);
    }

    /**
     * Runs an action of the member page: false its checks (and the effect of an action with nothing
     * to confirm), true its confirmed effect.
     */
    public void executeAction(MemberBaseAction action, boolean confirmed) {
        // Exactly one of the two action steps runs per call, chosen by the flag.
        if (confirmed) {
            action.doAction();
        } else {
            action.beforeAction();
        }
    }

    /**
     * Adds or updates the members of the request (in the view, when one is given, and in the
     * dimension), then the leaf flags of the members above them.
     */
    public void dealOpenApi(ApiObject api, Set<String> success, Map<String, String> errors, Type type) {
        // 0 stands for no view, both here and in the cache lookups by view id below.
        Long viewId = api.view == null ? 0L : api.view.getLong("id");
        // A dataset applies only when the request hasAccount and names one; its record was stored
        // by resolve.
        Long datasetId = api.hasAccount() && api.datasetNumber != null ? api.datasetMap.get(api.datasetNumber).getLong("id") : null;
        Set<String> refNumbers = new LinkedHashSet<>();
        // Collects the named parents, and for an update also the member itself, since either may
        // gain or lose children. A member without a parent adds nothing.
        for (Map<String, Object> member : api.members) {
            if (StringUtils.isNotEmpty((String) member.get(ApiConstant.FIELD_PARENT))) {
                refNumbers.add((String) member.get(ApiConstant.FIELD_PARENT));
                if (type == Type.UPDATE) {
                    refNumbers.add((String) member.get(ApiConstant.FIELD_NUMBER));
                }
            }
        }
        // With no referenced numbers, the subclass hook is not called.
        Set<String> leafNumbers = refNumbers.isEmpty() ? refNumbers : queryRefNumberParent(api, refNumbers);
        for (Map<String, Object> member : api.members) {
            String number = (String) member.get(ApiConstant.FIELD_NUMBER);
            // Each member is tried on its own: a KDBizException is recorded and the loop goes on,
            // while any other exception leaves the method.
            try {
                if (StringUtils.isEmpty(number)) {
                    throw new KDBizException(ResManager.loadKDString("维度成员编码为空。", "AbstractImpl_7", "epm-eb-mservice"));
                }
                // Every type other than ADDNEW is handled as an update.
                if (type == Type.ADDNEW) {
                    addMember(api, member, viewId, datasetId);
                } else {
                    updateMember(api, member, viewId, datasetId);
                }
                success.add(number);
            } catch (KDBizException e) {
                // A number repeated in the request keeps only its last error message.
                errors.put(number, e.getMessage());
            }
        }
        Set<Long> leafRows = new HashSet<>();
        Set<Long> leafViewRows = new HashSet<>();
        // Runs once all members are written, against the cache as reloaded by the writes; a number
        // not found adds 0 to the set.
        for (String number : leafNumbers) {
            Member member = api.cacheDim.getMember(number);
            Member viewMember = api.cacheDim.getMember(viewId, number);
            leafRows.add(member != null ? member.getId() : 0L);
            // Only a member found as a ViewMember supplies a view row id; otherwise 0 is added.
            leafViewRows.add(viewMember instanceof ViewMember ? ((ViewMember) viewMember).getVid() : 0L);
        }
        // Dimension rows and view rows are refreshed in their own tables.
        MemberBaseAction.refreshLeaf(api.getMemberTable(), leafRows);
        MemberBaseAction.refreshLeaf("t_eb_viewmember", leafViewRows);
        // Reloads again so that later use of this instance sees the refreshed leaf flags.
        reload(api);
    }

    /**
     * Reads the model again, so that the next members of the request see the changes.
     */
    private void reload(ApiObject api) {
        // Removes the shared cache entry first, so that getModelCache rebuilds from the database
        // rather than returning the old helper.
        ModelCacheContext.removeModel(api.model.getLong("id"));
        modelCache = null;
        // Relies on api.dimNumber still naming the dimension resolved by verify.
        api.cacheDim = getModelCache(api.model.getLong("id")).getDimension(api.dimNumber);
    }

    private void addMember(ApiObject api, Map<String, Object> fields, Long viewId, Long datasetId) {
        Dimension dimension = api.cacheDim;
        String number = (String) fields.get(ApiConstant.FIELD_NUMBER);
        // The cache is reloaded after each add, so a number repeated in one request is added once
        // and fails the second time.
        if (dimension.getMember(number) != null) {
            throw new KDBizException(ResManager.loadResFormat("维度成员“%1”已存在。", "AbstractImpl_8", "epm-eb-mservice", number));
        }
        // An empty parent places the member under the member whose number equals the dimension's
        // number.
        String parentNumber = StringUtils.isEmpty((String) fields.get(ApiConstant.FIELD_PARENT)) ? dimension.getNumber()
                : (String) fields.get(ApiConstant.FIELD_PARENT);
        Member parent = dimension.getMember(parentNumber);
        Member viewParent = viewId == 0L ? null : dimension.getMember(viewId, parentNumber);
        // Fails, before anything is written, when the parent is missing, is absent from a given
        // view, or belongs to another dataset.
        if (parent == null || viewId != 0L && viewParent == null || otherDataset(parent, datasetId)) {
            throw new KDBizException(ResManager.loadResFormat("上级维度成员“%1”不存在。", "AbstractImpl_9", "epm-eb-mservice", parentNumber));
        }
        // Property values are checked before any save, so an unknown value fails the member with
        // no rows written.
        List<CustomPropertyValue> values = propertyValues(api, fields);
        long modelId = api.model.getLong("id");
        DynamicObject member = new DynamicObject(api.getDt());
        long id = GlobalIdUtil.genGlobalLongId();
        member.set("id", id);
        member.set("model", modelId);
        member.set("dimension", api.dimension.getLong("id"));
        member.set("number", number);
        member.set("shownumber", number);
        member.set("parent", parent.getId());
        // Path and depth follow the parent: parent A!B at level 2 and number C give A!B!C at level
        // 3.
        member.set("longnumber", parent.getLongNumber() + "!" + number);
        member.set("level", parent.getLevel() + 1);
        // The new member goes last among its siblings: a parent with 3 children gives sequence 4.
        member.set("dseq", parent.getChildren().size() + 1);
        member.set("creator", UserUtils.getUserId());
        member.set("disable", "0");
        member.set("enable", "1");
        // New members start as enabled leaves; dealOpenApi later refreshes the parent's leaf flag.
        member.set("isleaf", "1");
        member.set("storagetype", "1");
        // Defaults the aggregation to ADD; setFields overrides it when the request names a known
        // one.
        member.set(ApiConstant.FIELD_AGG_TYPE, AggOprtEnum.ADD.getSign());
        if (datasetId != null) {
            member.set("dataset", datasetId);
        }
        // Sets the currency only when one was resolved and the member entity has a currency
        // property.
        if (api.currencys != null && api.getDt().getProperty(ApiConstant.FIELD_CURRENCY) != null) {
            member.set(ApiConstant.FIELD_CURRENCY, api.currencys.get(api.currencyNumber));
        }
        // Request fields are applied after the defaults so that they win.
        setFields(api, member, fields);
        SaveServiceHelper.save(new DynamicObject[]{member});
        // viewParent is non-null only when a view was given, so a view row is made only then.
        if (viewParent != null) {
            DynamicObject viewMember = BusinessDataServiceHelper.newDynamicObject("eb_viewmember");
            viewMember.set("id", GlobalIdUtil.genGlobalLongId());
            viewMember.set("memberid", id);
            viewMember.set("model", modelId);
            viewMember.set("dimension", api.dimension.getLong("id"));
            viewMember.set("view", viewId);
            viewMember.set("number", number);
            viewMember.set("shownumber", number);
            // View rows link by view row id, so the parent is the view parent's vid, not its
            // member id.
            viewMember.set("parent", ((ViewMember) viewParent).getVid());
            viewMember.set("longnumber", viewParent.getLongNumber() + "!" + number);
            viewMember.set("level", viewParent.getLevel() + 1);
            viewMember.set("dseq", viewParent.getChildren().size() + 1);
            // Copied after setFields so that the view row carries the final aggregation.
            viewMember.set("aggoprt", member.getString("aggoprt"));
            viewMember.set("disable", "0");
            viewMember.set("enable", "1");
            viewMember.set("isleaf", "1");
            viewMember.set("isoffsetentry", "0");
            SaveServiceHelper.save(new DynamicObject[]{viewMember});
        }
        // Properties are linked by the new member id once the member row exists.
        setProperties(api, id, values);
        // Reloads so that the next member of the request can find this one as a parent or as a
        // duplicate.
        reload(api);
    }

    private void updateMember(ApiObject api, Map<String, Object> fields, Long viewId, Long datasetId) {
        String number = (String) fields.get(ApiConstant.FIELD_NUMBER);
        // Looks the member up in the view when one is given, else in the dimension.
        Member member = api.cacheDim.getMember(viewId, number);
        // With a dataset given, a member of another dataset, or of none, is reported as not
        // existing.
        if (member == null || datasetId != null && !datasetId.equals(member.getDatasetId())) {
            throw new KDBizException(ResManager.loadKDString("维度成员不存在。", "AbstractImpl_0", "epm-eb-mservice"));
        }
        List<CustomPropertyValue> values = propertyValues(api, fields);
        String parentNumber = (String) fields.get(ApiConstant.FIELD_PARENT);
        // Moves the member only when a non-empty parent different from the current one is given.
        if (StringUtils.isNotEmpty(parentNumber) && !parentNumber.equals(member.getParentNumber())) {
            Member parent = api.cacheDim.getMember(viewId, parentNumber);
            if (parent == null || otherDataset(parent, datasetId)) {
                throw new KDBizException(ResManager.loadResFormat("上级维度成员“%1”不存在。", "AbstractImpl_9", "epm-eb-mservice", parentNumber));
            }
            // Refuses a move under the member itself or a descendant: A!B cannot go under A!B!C,
            // while A!BC is allowed because the check appends the ! separator.
            if (parent.getLongNumber().equals(member.getLongNumber()) || parent.getLongNumber().startsWith(member.getLongNumber() + "!")) {
                throw new KDBizException(ResManager.loadResFormat("维度成员“%1”不能移到它自己或它的下级成员下。", "AbstractImpl_11",
                        "epm-eb-mservice", number));
            }
            // In a view, both the moved row and the new parent are view rows, identified by vid;
            // otherwise they are member ids in the dimension's member table.
            boolean inView = member instanceof ViewMember;
            MemberPasteAction.moveRow(inView ? "t_eb_viewmember" : api.getMemberTable(), api.model.getLong("id"), api.dimension.getLong("id"),
                    viewId, inView ? ((ViewMember) member).getVid() : member.getId(), inView ? ((ViewMember) parent).getVid() : parent.getId());
        }
        // Fields are saved on the member-model record loaded by the member's id, after any move.
        DynamicObject object = BusinessDataServiceHelper.loadSingle(member.getId(), api.getMemberModel());
        setFields(api, object, fields);
        SaveServiceHelper.save(new DynamicObject[]{object});
        // Only the properties named in the request are replaced; the member's other property
        // values stay.
        setProperties(api, member.getId(), values);
        reload(api);
    }

    /**
     * Whether the parent is an account of another dataset than the request's.
     */
    private static boolean otherDataset(Member parent, Long datasetId) {
        // A parent without a dataset passes, and so does any parent when the request has no
        // dataset.
        return datasetId != null && parent.getDatasetId() != null && !datasetId.equals(parent.getDatasetId());
    }

    /**
     * The name, simple name, description and aggregation of the request's member (an aggregation by sign or by name).
     */
    private static void setFields(ApiObject api, DynamicObject member, Map<String, Object> fields) {
        // Copies only non-null values for properties the entity has, so absent keys keep their
        // stored values.
        for (String field : new String[]{ApiConstant.FIELD_NAME, ApiConstant.FIELD_SIMPLE_NAME, ApiConstant.FIELD_DESCRIPTION}) {
            if (fields.get(field) != null && api.getDt().getProperty(field) != null) {
                member.set(field, fields.get(field));
            }
        }
        Object aggOprt = fields.get(ApiConstant.FIELD_AGG_TYPE);
        // The aggregation may be given by sign or by name; an unmatched value leaves the current
        // one.
        for (AggOprtEnum oprt : AggOprtEnum.values()) {
            if (oprt.getSign().equals(aggOprt) || oprt.getName().equals(aggOprt)) {
                member.set(ApiConstant.FIELD_AGG_TYPE, oprt.getSign());
            }
        }
    }

    /**
     * The custom property values of the request's member ("prop.<property>.number").
     */
    private static List<CustomPropertyValue> propertyValues(ApiObject api, Map<String, Object> fields) {
        List<CustomPropertyValue> values = new ArrayList<>();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String key = field.getKey();
            // Only keys shaped as PROP, then a property, then .number carry property values.
            if (!key.startsWith(ApiConstant.PROP) || !key.endsWith(".number")) {
                continue;
            }
            // Strips the prefix and the suffix: PROP + "color.number" gives "color".
            String propNumber = key.substring(ApiConstant.PROP.length(), key.length() - ".number".length());
            CustomPropertyValue value = MemberPropCacheService.getOrCreate(api.model.getLong("id"))
                    .getPropertyValue(api.dimNumber, propNumber, (String) field.getValue());
            // The value must exist for that property of the dimension; the message names both.
            if (value == null) {
                throw new KDBizException(ResManager.loadResFormat("属性“%1”的值“%2”不存在。", "AbstractImpl_10", "epm-eb-mservice",
                        propNumber, field.getValue()));
            }
            values.add(value);
        }
        return values;
    }

    /**
     * The property values given to the member, each replacing the member's value of that property.
     */
    private static void setProperties(ApiObject api, Long memberId, List<CustomPropertyValue> values) {
        for (CustomPropertyValue value : values) {
            Object[] params = {api.model.getLong("id"), memberId, value.getProp().getId()};
            // Deletes the member's link to any value of this property before inserting the new
            // one, so each property keeps a single value.
            DB.execute(BgBaseConstant.epm, "delete from t_eb_custompropertyrelation where fmodelid = ? and fmemberid = ? and fpropvalueid in"
                    + " (select fid from t_eb_custompropertyvalue where fpropertyid = ?)", params);
            DB.execute(BgBaseConstant.epm, "insert into t_eb_custompropertyrelation (fid, fmodelid, fpropvalueid, fmemberid) values (?, ?, ?, ?)",
                    new Object[]{GlobalIdUtil.genGlobalLongId(), api.model.getLong("id"), value.getId(), memberId});
        }
    }
}
