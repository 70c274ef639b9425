package kd.epm.eb.common.enums;

/**
 * Preset dimensions: number, member tree entity, member table, and whether members are kept in views.
 * User-defined dimensions (Project among them) share the user-defined member tree.
 */
public enum SysDimensionEnum {
    Entity("Entity", "epm_entitymembertree", "t_eb_structofentity", true),
    Account("Account", "epm_accountmembertree", "t_eb_structofaccount", true),
    BudgetPeriod("BudgetPeriod", "epm_budgetperiodmembertree", "t_eb_structofbudgetperiod", false),
    Year("Year", "epm_yearmembertree", "t_eb_structofyear", false),
    Period("Period", "epm_periodmembertree", "t_eb_structofperiod", false),
    Version("Version", "epm_versionmembertree", "t_eb_structofversion", false),
    DataType("DataType", "epm_datatypemembertree", "t_eb_structofdatatype", false),
    Currency("Currency", "epm_currencymembertree", "t_eb_structofcurrency", false),
    ChangeType("ChangeType", "epm_changetypemembertree", "t_eb_structofchangetype", true),
    AuditTrail("AuditTrail", "epm_audittrailmembertree", "t_eb_structofaudittrail", false),
    Metric("Metric", "epm_metricmembertree", "t_eb_structofmetric", false),
    InternalCompany("InternalCompany", "epm_icmembertree", "t_eb_structofinternalcompany", true),
    Scenario("Scenario", "epm_scenariomembertree", "t_eb_structofscenario", false),
    Process("Process", "epm_processmembertree", "t_eb_structofprocess", false),
    /**
     * Project's entity and table are those of all user-defined dimensions. Lookups by entity skip
     * it, and unknown numbers fall back to its table.
     */
    Project("Project", "epm_userdefinedmembertree", "t_eb_structofdefined", true);

    private final String number;
    private final String memberTreemodel;
    private final String memberTreetable;
    private final boolean hasView;

    SysDimensionEnum(String number, String memberTreemodel, String memberTreetable, boolean hasView) {
        this.number = number;
        this.memberTreemodel = memberTreemodel;
        this.memberTreetable = memberTreetable;
        this.hasView = hasView;
    }

    public String getNumber() {
        return number;
    }

    public String getMemberTreemodel() {
        return memberTreemodel;
    }

    public String getMemberTreetable() {
        return memberTreetable;
    }

    /**
     * The preset dimension whose members live in the given tree entity; null for another entity.
     * Project shares its entity with every user-defined dimension, so it is not returned.
     */
    public static SysDimensionEnum getEnumByMemberTreemodel(String memberTreemodel) {
        for (SysDimensionEnum e : values()) {
            // Every other entity belongs to exactly one constant, so only Project has to be
            // skipped.
            if (e != Project && e.memberTreemodel.equals(memberTreemodel)) {
                return e;
            }
        }
        return null;
    }

    public static SysDimensionEnum getEnumByNumber(String number) {
        for (SysDimensionEnum e : values()) {
            // Matching is case-sensitive: "entity" gives null.
            if (e.number.equals(number)) {
                return e;
            }
        }
        return null;
    }

    /**
     * The member table of a dimension number; a user-defined dimension gives the user-defined table.
     */
    public static String getMemberTableByNumber(String number) {
        SysDimensionEnum e = getEnumByNumber(number);
        // Example: Entity gives t_eb_structofentity, while an unknown number such as a
        // user-defined dimension gives t_eb_structofdefined. A null number also falls back to it.
        return e == null ? Project.memberTreetable : e.memberTreetable;
    }

    /**
     * Whether the number is one of the preset dimensions, compared ignoring case when asked.
     */
    public static boolean include(String number, Boolean ignoreCase) {
        for (SysDimensionEnum e : values()) {
            // A null ignoreCase compares with case; a null number never matches.
            if (Boolean.TRUE.equals(ignoreCase) ? e.number.equalsIgnoreCase(number) : e.number.equals(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether members of the dimension are kept in views; user-defined dimensions have views.
     */
    public static boolean dimHasView(String number) {
        SysDimensionEnum e = getEnumByNumber(number);
        // Example: Year gives false and Entity true; an unknown or null number gives true.
        return e == null || e.hasView;
    }
}
