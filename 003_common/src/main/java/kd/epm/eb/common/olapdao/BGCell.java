package kd.epm.eb.common.olapdao;

import java.util.Map;

/**
 * One cell of a cube: its member number per dimension and its value (a number, a text or none).
 */
public class BGCell {

    /**
     * The map is held as given, so later changes to it show through getMemberMap and toString.
     */
    private final Map<String, String> memberMap;
    private Object value;

    public BGCell(Map<String, String> memberMap, Object value) {
        this.memberMap = memberMap;
        this.value = value;
    }

    public Map<String, String> getMemberMap() {
        return memberMap;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return memberMap + "=" + value;
    }
}
