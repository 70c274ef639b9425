/*
 * Holds a tree member's id, parent id, name, number, level and sort sequence as fixed values.
 * Callers can attach further values by key in the otherData map.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A member taken out of its tree, with room for further values in otherData.
 */
public class MemberEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final Long parentId;
    private final String name;
    private final String number;
    private final int level;
    private final int seq;
    /**
     * getOtherData returns this map itself, so a caller's puts change the member. HashMap allows
     * null keys and values. The values must be Serializable for the member to be serialized.
     */
    private final Map<String, Object> otherData = new HashMap<>();

    public MemberEntity(Long id, Long parentId, String name, String number, int level, int seq) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.number = number;
        this.level = level;
        this.seq = seq;
    }

    public Long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getLevel() {
        return level;
    }

    public int getSeq() {
        return seq;
    }

    public Map<String, Object> getOtherData() {
        return otherData;
    }
}
