/*
 * Base rule function holding a function's name, key, display text, owning rule id and a map of
 * property values, and converting that map to and from JSON. The three-argument constructor fills
 * the map from JSON, getFunctionInfoStr writes it back, and toDynamicObj stores both in an
 * eb_rulefunctionsentity record. Subclasses override the parse-string, reference and quote
 * methods. The base versions either throw, return null or handle only IsChild, and
 * analyzeRealMember defers to the instance RuleFunctionFactory resolves. getDimensionViewId gives
 * the shown subclasses one shared rule for choosing a dimension view.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.utils.IDUtils;

public class RuleFunction implements IRuleFunction {
    /**
     * 规则主键
     */
    protected long                bizRuleId;

    /**
     * 方法key
     */
    protected String                functionKey;

    /**
     * 方法显示信息
     */
    protected String                functionShowStr;
    /**
     * 方法名称
     */
    protected String                functionName;
    /**
     * 引用成员
     */
    private transient Map<String, Set<String>> refMembs = null;
    /**
     * 所有属性值，比如维度信息、成员信息
     */
    protected Map<String, Object> allVals;

    /**
     * Leaves allVals null, as the one-argument constructor does, so getValue and setValue need
     * setAllVals first.
     */
    public RuleFunction() {
    }

    public RuleFunction(final String functionName) {
        this.functionName = functionName;
    }

    public RuleFunction(String functionKey, final String functionInfoStr, final String functionName) {
        this.functionKey = functionKey;
        this.functionName = functionName;
        // A null info string gives an empty map. Otherwise the JSON object is read as a map whose
        // values keep the types the JSON parser produces, and callers cast them on read.
        if (functionInfoStr == null) {
            allVals = new HashMap<>(9);
        } else {
            allVals = SerializationUtils.fromJsonString(functionInfoStr, Map.class);
        }
    }

    @Override
    public String getFunctionKey() {
        return this.functionKey;
    }


    @Override
    public void setFunctionKey(String key) {
        this.functionKey = key;
    }

    @Override
    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    @Override
    public long getBizRuleId() {
        return bizRuleId;
    }

    @Override
    public void setBizRuleId(long bizRuleId) {
        this.bizRuleId = bizRuleId;
    }

    @Override
    public String getFunctionShowStr() {
        // Adds a leading @ only when it is missing: Sum(a) becomes @Sum(a), and @Sum(a) stays
        // unchanged. A null field is appended by StringBuilder as the text null.
        StringBuilder sb = new StringBuilder();
        if (functionShowStr != null && !functionShowStr.startsWith("@")) {
            sb.append('@');
        }
        sb.append(functionShowStr);
        return sb.toString();
    }

    @Override
    public void setFunctionShowStr(String showStr) {
        this.functionShowStr = showStr;
    }

    @Override
    public String getFunctionInfoStr() {
        // Inverse of the constructor's parsing, so a function can be rebuilt from this string
        // together with its key and name.
        return SerializationUtils.toJsonString(allVals);
    }

    @Override
    public String genNewFunParseStr() {
        // The base class has no parse form. Each concrete function must override this, or calling
        // it throws with the function name in the message.
        throw new IllegalStateException("Unexpected value: " + functionName);
    }

    public FunctionRefMember genRefMemberFirst(Map<String, Set<String>> leftMemberScope,
                                               IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        // Dispatches to the subclass's genRefMember. Only when the result is flagged all-member
        // are its members replaced by every member of the dimension, in the view from viewMap or
        // 0; allvals_view_id is not consulted here.
        FunctionRefMember functionRefMember = genRefMember(leftMemberScope, modelCache, viewMap);
        if (functionRefMember.isAllMember()) {
            Set<String> allMemberNumbers = new HashSet<>(16);
            String dimNumber = functionRefMember.getDimNumber();
            Long viewId = viewMap.getOrDefault(dimNumber, 0L);
            List<Member> members = modelCache.getMembers(viewId, dimNumber);
            allMemberNumbers.addAll(members.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
            functionRefMember.setMembers(allMemberNumbers);
        }
        return functionRefMember;
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope,
                                          IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        FunctionRefMember functionRefMember = new FunctionRefMember();
        // Only IsChild is handled in the base: its single dimmember number becomes the member set.
        // Any other name returns a FunctionRefMember with only its defaults.
        if ("IsChild".equals(functionName)) {
            String dimNumber = (String) allVals.get("dimensionlist");
            String memNumber = (String) allVals.get("dimmember");
            functionRefMember.setDimNumber(dimNumber);
            functionRefMember.setMembers(Sets.newHashSet(memNumber));
        }
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                         Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                         Long currDataSetId) {
        //交给具体的方法实现解析
        RuleFunction realFunction = RuleFunctionFactory.getRealFunction(this);
        // Each subclass shown here overrides this method, so this hand-off only runs for base
        // instances or for subclasses that do not override it.
        return realFunction.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId);
    }

    @Override
    public DynamicObject toDynamicObj() {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("eb_rulefunctionsentity");
        // A fresh global id is generated on every call, so converting the same function twice
        // yields two records with different ids.
        obj.set("id", DB.genGlobalLongId());
        obj.set("functiontype", this.getFunctionName());
        obj.set("functionkey", this.getFunctionKey());
        obj.set("functioninfostr", this.getFunctionInfoStr());
        obj.set("ruleid", this.getBizRuleId());
        // Stores the raw field, not the @-prefixed result of getFunctionShowStr.
        obj.set("functionshowstr", this.functionShowStr);
        return obj;
    }

    @Override
    public Map<String, Object> getAllValues() {
        // Returns the live map, as getAllVals does, so changes made by callers or by setValue show
        // up in later reads and in getFunctionInfoStr.
        return allVals;
    }

    public void setAllVals(Map<String, Object> allVals) {
        this.allVals = allVals;
    }

    @Override
    public <T> T getValue(String key) {
        // Unchecked cast: a wrong expected type throws ClassCastException where the caller uses
        // the value, not here.
        return (T) allVals.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        allVals.put(key, value);
    }

    public Map<String, Set<String>> getRefMembs() {
        // The field is transient, so Java serialization leaves it out, and it stays null until
        // set.
        return refMembs;
    }

    public void setRefMembs(Map<String, Set<String>> refMembs) {
        this.refMembs = refMembs;
    }

    public Map<String, Object> getAllVals() {
        return allVals;
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        // The base references no members and returns null rather than an empty list, so callers
        // must check for null.
        return null;
    }

    /**
     * 实现::处理数值表达式生成引用成员 的属性整理
     */
    public CustomPropertyValue handleAttributeValueGenRefMember(Map<String, Set<String>> leftMemberScope,
                                                                IModelCacheHelper modelCache,
                                                                Map<String, Long> viewMap) {
        // Hook for subclasses that handle attribute values; the base supplies no property value.
        return null;
    }

    /**
     * 实现:处理数值表达式根据 真实成员分析获取真实成员 的属性整理
     */
    public CustomPropertyValue handleAttributeValueByAnalyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap,
                                                                       String dimNumber, Set<String> refMembers, Map<String, String> leftMemberMap,
                                                                       Long currDataSetId, Map<String, Set<String>> currMemberMap) {
        return null;
    }

    /**
     * 实现:::处理数值表达式反推生成引用视图 的属性
     */
    public CustomPropertyValue handleAttributeValueGenFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        return null;
    }

    @Override
    public Long getDimensionViewId(Map<String, Object> allVals, String dimNumber, Map<String, Long> viewMap) {
        // Without a property map, the view comes only from viewMap, defaulting to 0 for an absent
        // dimension.
        if (allVals == null) {
            return viewMap.getOrDefault(dimNumber, 0L);
        }
        String viewIdStr = (String) allVals.get("allvals_view_id");
        Long viewId = IDUtils.toLong(viewIdStr);
        // A stored allvals_view_id that converts to a non-empty id wins; otherwise viewMap is
        // used. For example, viewMap {Entity=5} with no stored id gives 5 for Entity and 0 for any
        // other dimension.
        if (IDUtils.isEmptyLong(viewId)) {
            viewId = viewMap.getOrDefault(dimNumber, 0L);
        }
        return viewId;
    }
}
