package kd.epm.eb.business.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Reads the workflow of a bill: its process (the business key is the bill id), the nodes in order
 * and the tasks.
 */
public class WorkFlowUtil {

    public static final DBRoute WF = DBRoute.of("wf");

    private static final String SIGN_NODE = "sign";

    /**
     * The node (activity id) of the task; null when there is no such task.
     */
    public static String getCurNodeId(Long taskId) {
        if (taskId == null) {
            return null;
        }
        // Tasks are read through the workflow route, not the EB database.
        try (DataSet ds = DB.queryDataSet("getCurNodeId", WF, "select factivityid from t_wf_task where fid = ?", new Object[]{taskId})) {
            return ds.hasNext() ? ds.next().getString("factivityid") : null;
        }
    }

    /**
     * The nodes of the bill's process before and after its sign node: the last sign node up to the
     * current node, else the first one after it. The sign node itself counts among the next nodes
     * when containSignNode is set. Nothing is added when the process has no sign node.
     */
    public static void selFlowSignNodes(String entityNumber, Long billId, String currentNode, boolean containSignNode,
                                        Set<String> preNodes, Set<String> nextNodes) {
        // Only the latest process instance of the bill (the highest fid) is read, with its nodes
        // in fseq order.
        String sql = "select n.factivityid, n.ftype from t_wf_node n where n.fprocinstid = (select max(p.fid) from t_wf_procinst p"
                + " where p.fentitynumber = ? and p.fbusinesskey = ?) order by n.fseq";
        List<String> nodes = new ArrayList<>(16);
        List<Integer> signs = new ArrayList<>(2);
        try (DataSet ds = DB.queryDataSet("selFlowSignNodes", WF, sql, new Object[]{entityNumber, String.valueOf(billId)})) {
            for (Row row : ds) {
                if (SIGN_NODE.equals(row.getString("ftype"))) {
                    // The index is recorded before the add, so it is the sign node's position in
                    // nodes.
                    signs.add(nodes.size());
                }
                nodes.add(row.getString("factivityid"));
            }
        }
        if (signs.isEmpty()) {
            return;
        }
        // This is -1 when the current node is not in the process. Then no sign index qualifies and
        // the first sign node is used.
        int current = nodes.indexOf(currentNode);
        int sign = signs.get(0);
        for (Integer index : signs) {
            // Signs ascend, so the last match is the latest sign node at or before the current
            // node. Example: nodes [a, s1, b, s2, c] with current b give pre [a] and next [b, s2,
            // c], or [s1, b, s2, c] with containSignNode.
            if (index <= current) {
                sign = index;
            }
        }
        // The sets are only added to, never cleared. The sign node is never among the previous
        // nodes.
        preNodes.addAll(nodes.subList(0, sign));
        nextNodes.addAll(nodes.subList(containSignNode ? sign : sign + 1, nodes.size()));
    }
}
