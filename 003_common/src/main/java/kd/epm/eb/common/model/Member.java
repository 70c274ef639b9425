package kd.epm.eb.common.model;

/**
 * A member chosen for a dimension of a dataset or a scheme.
 */
public class Member extends MemberEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no state; the arguments pass straight to MemberEntity.
     */
    public Member(Long id, Long parentId, String name, String number, int level, int seq) {
        super(id, parentId, name, number, level, seq);
    }
}
