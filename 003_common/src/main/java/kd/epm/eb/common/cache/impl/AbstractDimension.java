/*
 * Base class for a model's cached dimension: it holds the dimension's attributes and loads its
 * members once into the tree that AbstractTree manages. init skips the work when already loaded,
 * otherwise takes a class-wide lock and calls initData, which checks again. initData queries the
 * member tree model by model and dimension id, picking extra columns by dimension kind and by
 * whether the model's application type is EB. It turns each row into a Member, builds the tree,
 * and only then marks the dimension as loaded and calls afterInit. Table names come from the
 * member tree model, and getName answers in the request's language.
 */
package kd.epm.eb.common.cache.impl;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.utils.ObjectCache;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.StorageTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * 抽象维度定义
 */
public abstract class AbstractDimension extends AbstractTree {

    private static final long serialVersionUID = -5680999268783046322L;

    /**
     * 所属模型
     */
    private Model model = null;

    /**
     * Must be set before init, getName or getModelId; those read the model's id, number, report
     * type or languages through it.
     */
    public void setModel(Model model) {
        this.model = model;
    }

    public Model getModel() {
        return model;
    }

    /**
     * 是否预置维度
     */
    private boolean preset = false;

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public boolean isPreset() {
        return preset;
    }

    /**
     * 缩写
     */
    private String shortNumber = null;

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    /**
     * 映射字段
     */
    private String fieldMapped = null;

    public void setFieldMapped(String fieldMapped) {
        this.fieldMapped = fieldMapped;
    }

    public String getFieldMapped() {
        return fieldMapped;
    }

    /**
     * 维度成员所属的树模型
     */
    private String memberModel = null;

    public void setMemberModel(String memberModel) {
        this.memberModel = memberModel;
    }

    public String getMemberModel() {
        return memberModel;
    }

    /**
     * Looks up the system dimension registered for this member tree model and uses its member
     * table. A model that no enum entry maps to falls back to t_eb_structofdefined.
     */
    public String getMemberTable() {
        SysDimensionEnum dimensionEnum = SysDimensionEnum.getEnumByMemberTreemodel(getMemberModel());
        if (dimensionEnum != null) {
            return dimensionEnum.getMemberTreetable();
        }
        return "t_eb_structofdefined";
    }

    /**
     * Adds "_l" to the member table, for example t_eb_structofdefined_l.
     */
    public String getMemberLangTable() {
        return getMemberTable() + "_l";
    }


    /**
     * 是否树模型
     */
    private transient boolean treeModel = true;

    /**
     * Transient, so this flag is not kept when the dimension is serialized.
     */
    public void setTreeModel(boolean treeModel) {
        this.treeModel = treeModel;
    }

    public boolean isTreeModel() {
        return treeModel;
    }

    /**
     * Only the budget period dimension counts as ordered, matching the longnumber sort that
     * initData applies to it alone.
     */
    public boolean isOrder() {
        return SysDimensionEnum.BudgetPeriod.getNumber().equals(getNumber());
    }

    /**
     * 初始化预加载维度成员
     */
    @Override
    protected void init() {
        // Checked without the lock so that dimensions already loaded return at once.
        if (isInit()) {
            return;
        }
        // The lock is on the class object, so member loads of all dimensions of all models run one
        // at a time.
        synchronized (AbstractDimension.class) {
            initData();
        }
    }

    protected void initData() {
        LogStats stats = new LogStats("budget-model-init-log : ");
        stats.addInfo("begin buildMembers.");
        stats.addInfo("model number = " + getModel().getNumber());
        stats.addInfo("dimension number = " + getNumber());
        stats.addInfo("version = " + getVersion());

        // Checked again inside the lock, because another thread may have finished loading while
        // this one waited.
        if (isInit()) {
            stats.addInfo("initData is end.");
            log.info(stats.toString());
            return;
        }

        List<Member> members = new LinkedList<>();
        ObjectCache objCache = ObjectCache.get();

        boolean isOrgUnit = isOrgUnit();
        boolean isAccount = isAccount();
        boolean isDataType = isDataType();
        boolean isChangeType = isChangeType();
        boolean isBudgetPeriod = isBudgetPeriod();
        boolean isExchangeRateOrg = isExchangeRateOrg();
        boolean isMetric = isMetric();
        boolean isAuditTrail = isAuditTrail();
        boolean isUserDefined = isUserDefined();
        // 按模型的应用类型区分加载的字段
        boolean isEb = ApplicationTypeEnum.isEB(ApplicationTypeEnum.getEnumByIndex(getModel().getReportType()));

        // 1.构建查询过滤条件
        QFBuilder builder = new QFBuilder();
        // Limits rows to this model and this dimension. The table is chosen by getMemberModel
        // below.
        builder.add(new QFilter("model", "=", getModel().getId()));
        builder.add(new QFilter("dimension", "=", getId()));
        // 内部往来维度只加载启用的成员
        if (isInternalCompany()) {
            // Only for the internal company dimension, and applied before the EB/non-EB split so
            // both model kinds get it.
            builder.add(new QFilter("enable", "=", "1"));
        }

        // 2.构建查询字段
        StringBuilder selectField = new StringBuilder("id, name, number, shownumber, longnumber, parent, aggoprt, level, dseq, creator, membersource, disable, enable");
        // The first matching branch adds that kind's columns. Account adds drcrdirect plus
        // datatype under EB, or dataset and simplename otherwise. Data type and change type add
        // columns only for non-EB models.
        if (isAccount) {
            selectField.append(", drcrdirect");
            if (isEb) {
                selectField.append(", datatype");
            } else {
                selectField.append(", dataset, simplename");
            }
        } else if (isMetric) {
            selectField.append(", datatype, isagg, use, storagenodetail");
        } else if (isDataType && !isEb) {
            selectField.append(", datestart");
        } else if (isChangeType && !isEb) {
            selectField.append(", isPeriodDistribution");
        } else if (isAuditTrail) {
            selectField.append(", use");
        } else if (isUserDefined) {
            selectField.append(", simplename");
        }
        // isExchangeRateOrg and isOrgUnit both test for the Entity dimension. Under EB, Entity
        // members are filtered to isexchangerate = "0"; otherwise Entity selects simplename and
        // offsetsource.
        if (isEb) {
            selectField.append(", storagetype");
            if (isExchangeRateOrg) {
                builder.add(new QFilter("isexchangerate", "=", "0"));
            }
        } else {
            if (isOrgUnit) {
                selectField.append(", simplename, offsetsource");
            }
        }

        // 3.构建排序
        String orderBy = null;
        // Only budget periods are sorted, by longnumber; for other dimensions orderBy stays null.
        if (isBudgetPeriod) {
            orderBy = "longnumber";
        }
        // Used in the non-EB loop for account and change type. The dimension's hasAgg is set true
        // the first time a member's aggregation sign is one of these two.
        Set<String> aggOprts = new HashSet<>();
        aggOprts.add(AggOprtEnum.SUBSTRACT.getSign());
        aggOprts.add(AggOprtEnum.SKIP.getSign());

        // Non-EB queries select no storagetype column, so every such member gets this default.
        String defaultStorageType = StorageTypeEnum.DEFAULT.getOIndex();
        // The language is set to the request's language before members are loaded.
        setLang(RequestContext.get().getLang());

        // 4.查询维度成员
        try (DataSet ds = QueryServiceHelper.queryDataSet("loadMember", getMemberModel(), selectField.toString(), builder.toArrays(), orderBy)) {
            // The DataSet is closed by try-with-resources even if building a member throws.
            if (ds != null) {
                if (isEb) {
                    for (Row row : ds) {
                        Member member = this.createMember();
                        member.setId(row.getLong("id"));
                        member.setName(row.getString("name"));
                        member.setNumber(objCache.valueOf(row.getString("number")));
                        member.setShowNumber(objCache.valueOf(row.getString("shownumber")));
                        member.setLongNumber(row.getString("longnumber"));
                        member.setParentId(objCache.valueOf(row.getLong("parent")));
                        member.setAggType(objCache.valueOf(row.getString("aggoprt")));
                        member.setStorageType(objCache.valueOf(row.getString("storagetype")));
                        member.setLevel(row.getInteger("level"));
                        member.setSeq(row.getInteger("dseq"));
                        member.setCreator(objCache.valueOf(row.getLong("creator")));
                        member.setSource(objCache.valueOf(row.getString("membersource")));
                        member.setDisable(row.getBoolean("disable"));
                        member.setEnable(row.getBoolean("enable"));
                        // Reads drcrdirect and datatype, the two columns the EB account branch
                        // above selected.
                        if (isAccount) {
                            member.setAccountDirection(row.getString("drcrdirect"));
                            member.setDatatype(row.getString("datatype"));
                        } else if (isMetric) {
                            member.setDatatype(row.getString("datatype"));
                            member.setHasAgg(row.getBoolean("isagg"));
                            member.setUse(row.getString("use"));
                            member.setNoLeafStorage(row.getBoolean("storagenodetail"));
                        } else if (isBudgetPeriod) {
                            member.setDatatype(getPeriodType(member));
                        } else if (isAuditTrail) {
                            member.setAuditTrailUse(row.getString("use"));
                        }
                        members.add(member);
                    }
                } else {
                    for (Row row : ds) {
                        Member member = this.createMember();
                        member.setId(row.getLong("id"));
                        member.setName(row.getString("name"));
                        member.setNumber(objCache.valueOf(row.getString("number")));
                        member.setShowNumber(objCache.valueOf(row.getString("shownumber")));
                        member.setLongNumber(row.getString("longnumber"));
                        member.setParentId(objCache.valueOf(row.getLong("parent")));
                        member.setAggType(objCache.valueOf(row.getString("aggoprt")));
                        // Non-EB members all share the default storage type, because the query did
                        // not read one.
                        member.setStorageType(defaultStorageType);
                        member.setLevel(row.getInteger("level"));
                        member.setSeq(row.getInteger("dseq"));
                        member.setCreator(objCache.valueOf(row.getLong("creator")));
                        member.setSource(objCache.valueOf(row.getString("membersource")));
                        member.setDisable(row.getBoolean("disable"));
                        member.setEnable(row.getBoolean("enable"));
                        if (isMetric) {
                            member.setDatatype(row.getString("datatype"));
                            member.setHasAgg(row.getBoolean("isagg"));
                            member.setUse(row.getString("use"));
                            member.setNoLeafStorage(row.getBoolean("storagenodetail"));
                        } else if (isAccount) {
                            // Only flips hasAgg from false to true; later members never reset it.
                            if (!isHasAgg() && aggOprts.contains(member.getAggType())) {
                                this.setHasAgg(true);
                            }
                            // Reads drcrdirect, simplename and dataset, which the non-EB account
                            // select included.
                            member.setAccountDirection(objCache.valueOf(row.getString("drcrdirect")));
                            member.setSimpleName(objCache.valueOf(row.getString("simplename")));
                            member.setDatasetId(objCache.valueOf(row.getLong("dataset")));
                        } else if (isBudgetPeriod) {
                            member.setDatatype(getPeriodType(member));
                        } else if (isChangeType) {
                            if (!isHasAgg() && aggOprts.contains(member.getAggType())) {
                                this.setHasAgg(true);
                            }
                            // isPeriodDistribution is selected only for non-EB change type, which
                            // is the only place it is read.
                            member.setHasPeriodDistribution(row.getBoolean("isPeriodDistribution"));
                        } else if (isAuditTrail) {
                            member.setAuditTrailUse(row.getString("use"));
                        } else if (isExchangeRateOrg || isUserDefined) {
                            member.setSimpleName(objCache.valueOf(row.getString("simplename")));
                        }
                        members.add(member);
                    }
                }
            }
        }
        // 5.构建维度成员树
        buildMemberTree(members, stats);
        // 6.对科目维度的特殊处理
        if (isAccount) {
            // Runs only for the account dimension, after the member tree is built.
            this.clearScheme();
        }
        stats.addInfo("member size = " + members.size());
        stats.addInfo("end buildMembers.");
        log.info(stats.toString());
        // Reached only after the tree is built. If an exception is thrown earlier, init stays
        // false and the next call loads again.
        setInit(true);
        afterInit();
    }

    @Override
    protected String getTableName() {
        // Points the tree's table at this dimension's member table.
        return getMemberTable();
    }

    @Override
    protected long getModelId() {
        // Needs the model to be set; otherwise this throws NullPointerException.
        return getModel().getId();
    }

    @Override
    protected long getDimensionId() {
        return getId();
    }

    /**
     * Subclass hook that initData calls only for the account dimension.
     */
    protected abstract void clearScheme();

    /**
     * 维度成员如果是共享类型,不参与引用计算
     */
    @Override
    protected void addRefNumMember(Member member) {
        // Null members are ignored.
        if (member == null) {
            return;
        }
        // Members with share storage type are not counted in references; all others go to the
        // parent class.
        if (StorageTypeEnum.SHARE.getOIndex().equals(member.getStorageType())) { //共享类型 不添加
            return;
        }
        super.addRefNumMember(member);
    }

    protected boolean isOrgUnit() {
        return SysDimensionEnum.Entity.getNumber().equals(getNumber());
    }

    protected boolean isInternalCompany() {
        return SysDimensionEnum.InternalCompany.getNumber().equals(getNumber());
    }

    private boolean isAccount() {
        return SysDimensionEnum.Account.getNumber().equals(getNumber());
    }

    private boolean isDataType() {
        return SysDimensionEnum.DataType.getNumber().equals(getNumber());
    }

    protected boolean isChangeType() {
        return SysDimensionEnum.ChangeType.getNumber().equals(getNumber());
    }

    private boolean isBudgetPeriod() {
        return SysDimensionEnum.BudgetPeriod.getNumber().equals(getNumber());
    }

    /**
     * Same Entity test as isOrgUnit, under a different name.
     */
    protected boolean isExchangeRateOrg() {
        return SysDimensionEnum.Entity.getNumber().equals(getNumber());
    }

    private boolean isMetric() {
        return SysDimensionEnum.Metric.getNumber().equals(getNumber());
    }

    private boolean isAuditTrail() {
        return SysDimensionEnum.AuditTrail.getNumber().equals(getNumber());
    }

    protected boolean isUserDefined() {
        // Any dimension number not found in SysDimensionEnum, with the flag true, counts as
        // user-defined.
        return !SysDimensionEnum.include(getNumber(), true);
    }

    // 获取成员的层级
    private String getPeriodType(Member member) {
        // A member without a number gets no period type. Otherwise the type is its level as a
        // string.
        if (member == null || member.getNumber() == null) {
            return null;
        }
        return String.valueOf(member.getLevel());
    }

    @Override
    public String getName() {
        // 模型语言与当前语言不同时，按当前语言取名称
        final Lang currLang = RequestContext.get().getLang();
        // Names are switched only when a model is set and its language differs from the request's.
        if (getModel() != null && getModel().getLang() != currLang) {
            // Loads dimension names for the request language from t_eb_dimension and
            // t_eb_dimension_l the first time that language is asked for.
            if (!getModel().getLangs().contains(currLang)) {
                getModel().initLang(currLang, "t_eb_dimension", "t_eb_dimension_l");
            }

            // Gives "" when no names map exists. If the map lacks this language, get returns null.
            return getNames() != null ? getNames().get(currLang) : "";
        }
        // The model's own language, or no model at all, falls back to the name the parent class
        // holds.
        return super.getName();
    }
}
