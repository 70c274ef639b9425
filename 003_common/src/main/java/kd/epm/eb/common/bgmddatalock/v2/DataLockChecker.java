/*
 * Checks whether a planning cell, or a range of members, falls under a data-lock rule for one
 * model and business model. Builder.init loads the lock cases stored for that pair and finds the
 * cube of the business model's first dataset. For each case it keeps the cube rules whose names
 * start with the case id and an underscore, and stores five member sets per rule: budget period,
 * version, data type, audit trail and entity. The query methods only read caseLockMap. A point
 * check needs every coordinate to be inside one rule's sets, while a scope check needs each input
 * set to share at least one member with that rule's sets.
 */
package kd.epm.eb.common.bgmddatalock.v2;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.olapdao.BgmdShrekLockDao;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.QFBuilder;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 数据锁定检查，按方案维度组合信息进行检查
 */
public class DataLockChecker implements IDataLockChecker {

    /**
     * Static, so the nested Builder logs through the same logger while loading rules.
     */
    private static final Log log = LogFactory.getLog(DataLockChecker.class);

    /**
     * <ruleCaseId,ruleName,lockMembers>
     */
    private Map<Long, Map<String, Map<String, Set<String>>>> caseLockMap = new HashMap<>(16);
    /**
     * Set only by the Builder, from the id of the cached model object rather than from the
     * caller's argument.
     */
    private Long modelId;
    /**
     * The business model the lock cases were filtered by; set only by the Builder.
     */
    private Long bizModelId;


    /**
     * Gets or creates the model cache for modelId, then delegates to the Builder. The checker is
     * fully loaded when returned and is not refreshed later.
     */
    public static DataLockChecker initByBizModel(Long modelId, Long bizModelId) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        return new DataLockChecker.Builder().init(modelCache, bizModelId);
    }


    /**
     * Turns a dimension-number-to-member map into the fixed order the array overload expects:
     * period, version, data type, audit trail, entity. A dimension absent from the map leaves null
     * in its slot.
     */
    @Override
    public boolean isDataLock(Map<String, String> dimMemberMap) {
        String[] members = {
                dimMemberMap.get(SysDimensionEnum.BudgetPeriod.getNumber()),
                dimMemberMap.get(SysDimensionEnum.Version.getNumber()),
                dimMemberMap.get(SysDimensionEnum.DataType.getNumber()),
                dimMemberMap.get(SysDimensionEnum.AuditTrail.getNumber()),
                dimMemberMap.get(SysDimensionEnum.Entity.getNumber())
        };
        return isDataLock(members);
    }


    /**
     * 判断输入的维度成员范围是否存在锁定数据
     *
     * @param dimMemberScope <维度编码，成员范围>
     * @return 是否存在锁定数据
     */
    @Override
    public boolean isDataLockScope(Map<String, Set<String>> dimMemberScope) {
        Set<String> inBpSet = dimMemberScope.get(SysDimensionEnum.BudgetPeriod.getNumber());
        Set<String> inVersionSet = dimMemberScope.get(SysDimensionEnum.Version.getNumber());
        Set<String> inDataTypeSet = dimMemberScope.get(SysDimensionEnum.DataType.getNumber());
        Set<String> inAuditSet = dimMemberScope.get(SysDimensionEnum.AuditTrail.getNumber());
        Set<String> inEntitySet = dimMemberScope.get(SysDimensionEnum.Entity.getNumber());
        // A missing or empty set for any of the five dimensions makes the method answer "not
        // locked" with a warning, rather than throw.
        boolean emptyMember = CollectionUtils.isEmpty(inBpSet) || CollectionUtils.isEmpty(inVersionSet) || CollectionUtils.isEmpty(inDataTypeSet) || CollectionUtils.isEmpty(inAuditSet) || CollectionUtils.isEmpty(inEntitySet);
        if (emptyMember) {
            log.warn("入参不正确，不判断锁定");
            return false;
        }
        // A rule matches when all five dimensions overlap. For example, rule periods {P1,P2}
        // against input {P2,P3} overlap on P2. If the rule's entities are {E1} and the input's are
        // {E2}, the rule is skipped.
        for (Map.Entry<Long, Map<String, Map<String, Set<String>>>> caseEntry : caseLockMap.entrySet()) {
            for (Map.Entry<String, Map<String, Set<String>>> itemEntry : caseEntry.getValue().entrySet()) {
                Map<String, Set<String>> lockMap = itemEntry.getValue();
                Set<String> bpSet = lockMap.get(SysDimensionEnum.BudgetPeriod.getNumber());
                Set<String> versionSet = lockMap.get(SysDimensionEnum.Version.getNumber());
                Set<String> dataTypeSet = lockMap.get(SysDimensionEnum.DataType.getNumber());
                Set<String> auditSet = lockMap.get(SysDimensionEnum.AuditTrail.getNumber());
                Set<String> entitySet = lockMap.get(SysDimensionEnum.Entity.getNumber());
                // Every stored rule map has all five keys, because the Builder always puts all
                // five, so these sets are never null here.
                if (bpSet.stream().noneMatch(inBpSet::contains)
                        || versionSet.stream().noneMatch(inVersionSet::contains)
                        || dataTypeSet.stream().noneMatch(inDataTypeSet::contains)
                        || auditSet.stream().noneMatch(inAuditSet::contains)
                        || entitySet.stream().noneMatch(inEntitySet::contains)) {
                    continue;
                }
                // The first rule that overlaps on every dimension is enough. Which case is scanned
                // first does not change the boolean result.
                return true;
            }
        }
        return false;
    }

    /**
     * 判断输入的维度成员范围是否存在锁定数据
     *
     * @param dimMemberMap <维度编码,成员编码>
     * @return 是否存在锁定数据， 规则case的ID
     */
    @Override
    public Pair<Boolean, Long> isDataLockWithCase(Map<String, String> dimMemberMap) {
        // Same coordinate order as the map overload of isDataLock. The match test below repeats
        // the one in isDataLock(String[]), but also reports which case matched.
        String[] members = {
                dimMemberMap.get(SysDimensionEnum.BudgetPeriod.getNumber()),
                dimMemberMap.get(SysDimensionEnum.Version.getNumber()),
                dimMemberMap.get(SysDimensionEnum.DataType.getNumber()),
                dimMemberMap.get(SysDimensionEnum.AuditTrail.getNumber()),
                dimMemberMap.get(SysDimensionEnum.Entity.getNumber())
        };
        // caseLockMap is a HashMap, so when several cases match, which caseId is returned depends
        // on its iteration order.
        for (Map.Entry<Long, Map<String, Map<String, Set<String>>>> caseEntry : caseLockMap.entrySet()) {
            Long caseId = caseEntry.getKey();
            for (Map.Entry<String, Map<String, Set<String>>> itemEntry : caseEntry.getValue().entrySet()) {
                Map<String, Set<String>> lockMap = itemEntry.getValue();
                Set<String> bpSet = lockMap.get(SysDimensionEnum.BudgetPeriod.getNumber());
                Set<String> versionSet = lockMap.get(SysDimensionEnum.Version.getNumber());
                Set<String> dataTypeSet = lockMap.get(SysDimensionEnum.DataType.getNumber());
                Set<String> auditSet = lockMap.get(SysDimensionEnum.AuditTrail.getNumber());
                Set<String> entitySet = lockMap.get(SysDimensionEnum.Entity.getNumber());
                if (bpSet.contains(members[0])
                        && versionSet.contains(members[1])
                        && dataTypeSet.contains(members[2])
                        && auditSet.contains(members[3])
                        && entitySet.contains(members[4])) {
                    return Pair.of(true, caseId);
                }
            }
        }
        // 0L stands for "no case" alongside false.
        return Pair.of(false, 0L);
    }


    /**
     * Expects at least five entries, in the order period, version, data type, audit trail, entity.
     * Index 4 is read whenever a rule exists, so a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public boolean isDataLock(String[] members) {
        for (Map.Entry<Long, Map<String, Map<String, Set<String>>>> caseEntry : caseLockMap.entrySet()) {
            for (Map.Entry<String, Map<String, Set<String>>> itemEntry : caseEntry.getValue().entrySet()) {
                Map<String, Set<String>> lockMap = itemEntry.getValue();
                Set<String> bpSet = lockMap.get(SysDimensionEnum.BudgetPeriod.getNumber());
                Set<String> versionSet = lockMap.get(SysDimensionEnum.Version.getNumber());
                Set<String> dataTypeSet = lockMap.get(SysDimensionEnum.DataType.getNumber());
                Set<String> auditSet = lockMap.get(SysDimensionEnum.AuditTrail.getNumber());
                Set<String> entitySet = lockMap.get(SysDimensionEnum.Entity.getNumber());
                if (bpSet.contains(members[0])
                        && versionSet.contains(members[1])
                        && dataTypeSet.contains(members[2])
                        && auditSet.contains(members[3])
                        && entitySet.contains(members[4])) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True when no case has been stored. This happens when no cases exist, or when no case's rule
     * names matched, or when all its rule lookups returned nothing.
     */
    @Override
    public boolean isEmpty() {
        return caseLockMap.isEmpty();
    }


    public Long getModelId() {
        return modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }


    /**
     * Its only job is to build a filled DataLockChecker. The checker's fields are set directly
     * because Builder is nested in the same class.
     */
    static class Builder {


        public DataLockChecker init(IModelCacheHelper modelCache, Long bizModelId) {
            DataLockChecker dataLockChecker = new DataLockChecker();
            dataLockChecker.modelId = modelCache.getModelobj().getId();
            dataLockChecker.bizModelId = bizModelId;
            QFBuilder qfBuilder = new QFBuilder();
            qfBuilder.add("model", "=", modelCache.getModelobj().getId());
            qfBuilder.add("bizmodel", "=", bizModelId);
            // With no lock cases for this model and business model, the checker comes back empty,
            // so every check answers false.
            Map<Object, DynamicObject> dojMap = BusinessDataServiceHelper.loadFromCache("bgmd_datalockcase", qfBuilder.toArray());
            if (dojMap == null || dojMap.isEmpty()) {
                return dataLockChecker;
            }

            // Assumes the business model has at least one dataset; get(0) throws on an empty list.
            List<Long> dataSetIds = DatasetServiceHelper.getDataSetIdByBusModelIds(Sets.newHashSet(bizModelId));
            // 取第一个立方的条件，暂时只查询第一个条件
            Long firstDataSetId = dataSetIds.get(0);
            String cubeNumber = DataLockService.getInstance().getCubeNumber(firstDataSetId);

            log.info("查询锁定规则， cube：" + cubeNumber);

            // 获取立方下的可用规则
            List<String> cubeLockRuleNames = BgmdShrekLockDao.getInstance().getCubeLockRuleNames(modelCache.getModelobj(), cubeNumber);

            for (DynamicObject doj : dojMap.values()) {
                // Case ids are matched against rule names as text. caseId 101 selects "101_a" but
                // not "1011_a", because the underscore ends the id.
                long caseId = doj.getLong("id");
                // 解析 ruleCaseName = caseId + "_" 的规则
                List<String> lockNameList = cubeLockRuleNames.stream().filter(e -> e.startsWith(caseId + "_")).collect(Collectors.toList());
                // A case with no rule under this cube is left out of caseLockMap entirely.
                if (lockNameList.isEmpty()) {
                    continue;
                }
                Map<String, Map<String, Set<String>>> lockItemMap = Maps.newHashMapWithExpectedSize(lockNameList.size());
                // <ruleName,<dimNumber, members>>
                for (String ruleName : lockNameList) {
                    List<BgmdShrekLockDao.LockRuleInfo> list = BgmdShrekLockDao.getInstance().getCubeLockRule(modelCache.getModelobj(), cubeNumber, ruleName);
                    if (CollectionUtils.isEmpty(list)) {
                        continue;
                    }
                    // Only the first rule info is read. Its member lists are taken by position 0
                    // to 4, in the same order as the String[] used by the checks.
                    ArrayList<ArrayList<String>> members = list.get(0).getMembers();
                    // Copied into HashSets so the checks can test membership with contains.
                    Set<String> bpSet = new HashSet<>(members.get(0));
                    Set<String> versionSet = new HashSet<>(members.get(1));
                    Set<String> dataTypeSet = new HashSet<>(members.get(2));
                    Set<String> auditSet = new HashSet<>(members.get(3));
                    Set<String> entitySet = new HashSet<>(members.get(4));

                    Map<String, Set<String>> lockMap = Maps.newHashMapWithExpectedSize(4);
                    lockMap.put(SysDimensionEnum.BudgetPeriod.getNumber(), bpSet);
                    lockMap.put(SysDimensionEnum.Version.getNumber(), versionSet);
                    lockMap.put(SysDimensionEnum.DataType.getNumber(), dataTypeSet);
                    lockMap.put(SysDimensionEnum.AuditTrail.getNumber(), auditSet);
                    lockMap.put(SysDimensionEnum.Entity.getNumber(), entitySet);
                    // Keyed by rule name; a repeated name in lockNameList would overwrite the
                    // earlier entry.
                    lockItemMap.put(ruleName, lockMap);
                }
                // A case whose rules all had empty definitions is not stored, so isEmpty() stays true.
                if (!lockItemMap.isEmpty()) {
                    dataLockChecker.caseLockMap.put(caseId, lockItemMap);
                }
            }
            // Returned even if no case was stored; callers can tell this with isEmpty().
            return dataLockChecker;
        }
    }

}
