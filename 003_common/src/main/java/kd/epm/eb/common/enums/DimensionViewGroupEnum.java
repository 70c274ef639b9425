package kd.epm.eb.common.enums;

import java.util.Arrays;
import java.util.List;

/**
 * The preset dimensions whose members are kept in views (and view groups), with their member trees.
 */
public enum DimensionViewGroupEnum {
    /**
     * These are the preset dimensions whose hasView is true, except Project.
     */
    Entity(SysDimensionEnum.Entity),
    Account(SysDimensionEnum.Account),
    ChangeType(SysDimensionEnum.ChangeType),
    InternalCompany(SysDimensionEnum.InternalCompany);

    private final SysDimensionEnum dimension;

    DimensionViewGroupEnum(SysDimensionEnum dimension) {
        this.dimension = dimension;
    }

    public String getDimensionNumber() {
        return dimension.getNumber();
    }

    /**
     * The member tree entity of the dimension.
     */
    public String getDimMemberTree() {
        return dimension.getMemberTreemodel();
    }

    public static List<DimensionViewGroupEnum> getAll() {
        // The list is fixed-size: adding or removing throws UnsupportedOperationException.
        return Arrays.asList(values());
    }
}
