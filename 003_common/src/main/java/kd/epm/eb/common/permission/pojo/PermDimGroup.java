package kd.epm.eb.common.permission.pojo;

import java.util.List;

/**
 * A combination of dimensions whose members are granted data permission together, in its order.
 */
public class PermDimGroup {

    private final List<String> dimNums;

    /**
     * The list is kept as given; when it comes from fdimnums it is fixed-size.
     */
    public PermDimGroup(List<String> dimNums) {
        this.dimNums = dimNums;
    }

    public List<String> getDimNums() {
        return dimNums;
    }
}
