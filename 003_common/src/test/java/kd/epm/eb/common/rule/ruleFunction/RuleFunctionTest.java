/*
 * Tests rule functions that the factory builds from JSON, run against the model cache of model 1,
 * which is dropped and rebuilt from the rule seed before each test. Each function JSON carries a
 * name, a key made of "k" plus the name, and its settings as a nested JSON string. genRefMember
 * resolves the members a function refers to, while analyzeRealMember resolves them against the
 * members given for a dimension. The tests cover Children, Ancestor (including one wrapping
 * Children), Attribute over a serialized member range, the member property cache, and the errors
 * for an unknown view or function.
 */
package kd.epm.eb.common.rule.ruleFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;

class RuleFunctionTest {

    private IModelCacheHelper cache;

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/rule.sql");
        // Every cached model is removed before getOrCreate, so the cache for model 1 is built
        // after this test's seed has run.
        ModelCacheContext.removeAllModel();
        cache = ModelCacheContext.getOrCreate(1L);
    }

    /**
     * Builds the envelope the factory reads, with the settings serialized separately and embedded
     * as a string, so functionInfoStr is JSON inside JSON; Children gets the key kChildren, which
     * the saved-row query below filters on.
     */
    private static String function(String name, Map<String, Object> settings) {
        return SerializationUtils.toJsonString(Map.of("functionName", name, "functionKey", "k" + name,
                "functionInfoStr", SerializationUtils.toJsonString(settings)));
    }

    /**
     * Resolves the referenced members, passing empty maps for both context arguments.
     */
    private Set<String> gen(String json) {
        return RuleFunctionFactory.fromJsonString(json).genRefMember(Map.of(), cache, Map.of()).getMembers();
    }

    @Test
    void childrenOfTheMembersAlsoFromTheSavedRow() {
        String json = function("Children", Map.of("dimensionlist", "Entity", "dimmember", "E1,E2"));
        // E1 and E2 contribute their children together: E11 and E12 under E1, and E21 under E2.
        assertEquals(Set.of("E11", "E12", "E21"), gen(json));
        // toDynamicObj turns the function into a row of eb_rulefunctionsentity; its type, key and
        // settings columns are read back and passed to the three-argument constructor.
        SaveServiceHelper.save(new DynamicObject[]{RuleFunctionFactory.fromJsonString(json).toDynamicObj()});
        DynamicObject row = QueryServiceHelper.queryOne("eb_rulefunctionsentity", "functiontype, functionkey, functioninfostr",
                new QFilter("functionkey", "=", "kChildren").toArray());
        RuleFunction saved = new RuleFunction(row.getString("functionkey"), row.getString("functioninfostr"), row.getString("functiontype"));
        // When only E1 is given as the Entity members, the rebuilt Children function yields just
        // E1's children, E11 and E12, without the E21 it returned above.
        assertEquals(Set.of("E11", "E12"), saved.analyzeRealMember(cache, Map.of(), "Entity", Map.of("Entity", Set.of("E1")), Map.of(), 0L));
    }

    @Test
    void ancestorAtTheLevelAlsoOfANestedFunction() {
        // As these expectations show, E11 sits under E1, which sits under Entity, so going up two
        // levels from E11 reaches the root Entity.
        assertEquals(Set.of("Entity"), gen(function("Ancestor", Map.of("dimensionlist", "Entity", "dimmember", "E11", "level", 2))));
        String children = function("Children", Map.of("dimensionlist", "Entity", "dimmember", "E1"));
        // With childIsFun set to "1", dimmember holds a nested function JSON; its result, E11 and
        // E12, is taken one level up, which gives E1.
        String nested = function("Ancestor", Map.of("dimensionlist", "Entity", "dimmember", children, "childIsFun", "1", "level", 1));
        assertEquals(Set.of("E1"), gen(nested));
        RuleFunction ancestor = RuleFunctionFactory.fromJsonString(function("Ancestor", Map.of("dimensionlist", "Entity", "dimmember", "E11", "level", 1)));
        // With E11 and E21 as the current Entity members, the level-1 ancestor is taken of each
        // given member, giving E1 and E2, instead of using E11 from the function's own settings.
        assertEquals(Set.of("E1", "E2"), ancestor.analyzeRealMember(cache, Map.of(), "Entity", Map.of("Entity", Set.of("E11", "E21")), Map.of(), 0L));
    }

    @Test
    void attributeKeepsTheMembersOfThePropertyValue() {
        // all leaves of Entity without E21, filtered by Region = North
        List<MemberCondition> range = new ArrayList<>(List.of(new MemberCondition("Entity", "60", "0", false),
                new MemberCondition("E21", "10", "0", true)));
        // The range is a Base64-serialized list of member conditions; "attribute" names the
        // property number and "attributeval" the value to filter by.
        RuleFunction attribute = RuleFunctionFactory.fromJsonString(function("Attribute", Map.of("dimensionlist", "Entity",
                "dimmemberrange", SerializationUtils.serializeToBase64(range), "attribute", "Region", "attributeval", "North")));
        FunctionRefMember ref = attribute.genRefMember(Map.of(), cache, Map.of());
        // getMembers holds the range after E21 is dropped, while getFilterMembers keeps only E11,
        // the member whose Region value is North, and the property number goes into the ref
        // property set.
        assertEquals(Set.of("E11", "E12"), ref.getMembers());
        assertEquals(Set.of("E11"), ref.getFilterMembers());
        assertEquals(Set.of("Region"), ref.getRefPropSet());
        // When E21 is given for Entity, the result joins it with E11, the North member.
        assertEquals(Set.of("E11", "E21"), attribute.analyzeRealMember(cache, Map.of(), "Entity", Map.of("Entity", Set.of("E21")), Map.of(), 0L));
    }

    @Test
    void propertyValuesOfTheMembers() {
        // E1 has a value only of RegionX, whose number starts with Region
        DB.update("insert into t_eb_customproperty (fid, fnumber, fmodelid, fdimensionid) values (701, 'RegionX', 1, 10)", null);
        DB.update("insert into t_eb_custompropertyvalue (fid, fnumber, fmodelid, fpropertyid) values (712, 'West', 1, 701)", null);
        DB.update("insert into t_eb_custompropertyrelation (fid, fmodelid, fpropvalueid, fmemberid) values (723, 1, 712, 101)", null);
        MemberPropCache props = MemberPropCacheService.getOrCreate(1L);
        // Values are looked up by dimension, property number and value number; the next line
        // instead finds the value held by member E12.
        assertEquals(710L, props.getPropertyValue("Entity", "Region", "North").getId());
        assertEquals("South", props.getPropertyValueByMemNumber("Entity", "Region", "E12").getNumber());
        assertNull(props.getPropertyValueByMemNumber("Entity", "Region", "E1"));
        assertEquals(700L, props.getProperty("Entity", "Region").getId());
    }

    @Test
    void unknownViewAndFunction() {
        // allvals_view_id 99 names a view that is absent from the seed, so gen fails with a
        // business exception whose message carries that id.
        String inView = function("Children", Map.of("dimensionlist", "Entity", "dimmember", "E1", "allvals_view_id", "99"));
        assertEquals("视图不存在，视图id为：99", assertThrows(KDBizException.class, () -> gen(inView)).getMessage());
        // IsChild is passed as the function type with empty settings, and analyzeRealMember
        // rejects it with a business exception that names the type.
        RuleFunction isChild = new RuleFunction("k", "{}", "IsChild");
        assertEquals("不支持的规则函数：IsChild", assertThrows(KDBizException.class,
                () -> isChild.analyzeRealMember(cache, Map.of(), "Entity", Map.of(), Map.of(), 0L)).getMessage());
    }
}
