package kd.epm.eb.business.bizrule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.Graphs;
import com.google.common.graph.MutableGraph;

import kd.epm.eb.business.bizrule.entity.GraphNode;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * The order of rules: a rule that reads what another writes comes after it.
 */
public class RuleGraphService {

    private static final RuleGraphService INSTANCE = new RuleGraphService();

    public static RuleGraphService getInstance() {
        return INSTANCE;
    }

    /**
     * One node per rule, and an edge from a rule to each rule that reads members it writes; an edge
     * that would close a cycle is left out, so the graph stays acyclic.
     */
    public MutableGraph<GraphNode> getDagGraphByBizmodel(List<RuleDto> rules) {
        // Self loops are not allowed, so a rule that reads what it writes itself gets no edge; the
        // writer != reader test below keeps putEdge from being called with one node twice.
        MutableGraph<GraphNode> graph = GraphBuilder.directed().allowsSelfLoops(false).build();
        // GraphNode has no equals of its own, so each rule's node must be taken from this map; a
        // new GraphNode with the same id would be a separate node.
        Map<RuleDto, GraphNode> nodes = new LinkedHashMap<>();
        for (RuleDto rule : rules) {
            GraphNode node = new GraphNode(rule.getId());
            nodes.put(rule, node);
            graph.addNode(node);
        }
        for (RuleDto writer : rules) {
            for (RuleDto reader : rules) {
                if (writer != reader && reads(reader, writer)
                        && !Graphs.reachableNodes(graph, nodes.get(reader)).contains(nodes.get(writer))) {
                    graph.putEdge(nodes.get(writer), nodes.get(reader));
                }
            }
        }
        return graph;
    }

    private static boolean reads(RuleDto reader, RuleDto writer) {
        // Only the dimensions the writer writes are compared; a dimension the reader names but the
        // writer does not never separates them.
        List<String> dims = new ArrayList<>(writer.getLeftMembers().keySet());
        return reader.getRightMembers().values().stream()
                .anyMatch(ref -> RuleRelationService.getInstance().checkRelate(ref, writer.getLeftMembers(), dims));
    }

    /**
     * The nodes no edge leads to.
     */
    public Set<GraphNode> getZeroNodes(MutableGraph<GraphNode> graph) {
        // Collected into a set, so the order of the start nodes is not kept; an empty graph gives
        // an empty set.
        return graph.nodes().stream().filter(node -> graph.inDegree(node) == 0).collect(Collectors.toSet());
    }
}
