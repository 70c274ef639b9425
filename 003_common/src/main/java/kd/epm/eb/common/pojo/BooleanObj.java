package kd.epm.eb.common.pojo;

/**
 * A flag that a lambda can set.
 */
public class BooleanObj {

    /**
     * This holder exists because a lambda cannot assign a local variable it captures.
     */
    private boolean marked;

    public void mark(boolean marked) {
        this.marked = marked;
    }

    public boolean marked() {
        return marked;
    }
}
