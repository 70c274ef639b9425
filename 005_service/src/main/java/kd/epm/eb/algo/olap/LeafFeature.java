package kd.epm.eb.algo.olap;

/**
 * Which cells a rule writes: those on leaf members only, or those on a parent member.
 */
public enum LeafFeature {
    /**
     * Read from the rule's leaffeature text by valueOf, so the stored values must match these
     * names exactly.
     */
    LEAF, NOTLEAF
}
