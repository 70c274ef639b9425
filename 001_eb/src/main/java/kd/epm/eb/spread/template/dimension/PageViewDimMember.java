package kd.epm.eb.spread.template.dimension;

/**
 * The member a page dimension shows.
 */
public class PageViewDimMember extends DefaultDimMember {

    private static final long serialVersionUID = 1L;

    /**
     * Copies id, name, number and scope of a page entry's member.
     */
    public PageViewDimMember(Long id, String name, String number, int scope) {
        super(id, name, number, scope);
    }
}
