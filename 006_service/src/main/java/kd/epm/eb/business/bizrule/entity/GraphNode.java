package kd.epm.eb.business.bizrule.entity;

/**
 * A rule in the graph of rules.
 */
public class GraphNode {

    /**
     * There is no equals or hashCode, so two nodes with the same id are different nodes of a
     * graph.
     */
    private final Long nodeId;

    public GraphNode(Long nodeId) {
        this.nodeId = nodeId;
    }

    /** The rule id. */
    public Long getNodeId() {
        return nodeId;
    }
}
