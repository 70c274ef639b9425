package kd.epm.eb.olap.service;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.bgmddatalock.v2.DataLockService;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * Helpers of the rule calculation.
 */
public class AlgoCalcUtils {

    /**
     * The rules that write within the scope: on every dimension that both name (of the dimensions
     * given; null: all), the rule's members and the scope's share one.
     */
    public static List<RuleDto> filterRuleByScope(Map<String, Set<String>> scope, List<RuleDto> rules, Collection<String> dims) {
        // A rule with no left members always passes. A dimension the scope does not name, or one
        // left out of dims, never rules a rule out.
        return rules.stream().filter(rule -> rule.getLeftMembers() == null || rule.getLeftMembers().entrySet().stream()
                .allMatch(e -> !scope.containsKey(e.getKey()) || dims != null && !dims.contains(e.getKey())
                        || e.getValue().stream().anyMatch(scope.get(e.getKey())::contains)))
                .collect(Collectors.toList());
    }

    /**
     * The cube of a dataset.
     */
    public static String getCubeNumber(Long datasetId) {
        return DataLockService.getInstance().getCubeNumber(datasetId);
    }

    /**
     * The new cells whose value differs from that of the old cell on the same members of the
     * dimensions; a number is compared by its value.
     */
    public static LinkedList<BGCell> getChangeCell(List<BGCell> oldCells, List<BGCell> newCells, List<Dimension> dims) {
        Map<List<String>, Object> oldValues = new HashMap<>(oldCells.size());
        // With two old cells on the same members, the later one's value is the one compared.
        oldCells.forEach(cell -> oldValues.put(key(cell, dims), cell.getValue()));
        LinkedList<BGCell> changes = new LinkedList<>();
        for (BGCell cell : newCells) {
            Object oldValue = oldValues.get(key(cell, dims));
            Object value = cell.getValue();
            // BigDecimals compare by value, so 1.0 and 1.00 are the same. Other values compare by
            // text, so Integer 5 and BigDecimal 5 are also the same. A new cell with no old cell
            // counts as unchanged only when its value is null.
            boolean same = oldValue instanceof BigDecimal && value instanceof BigDecimal
                    ? ((BigDecimal) oldValue).compareTo((BigDecimal) value) == 0
                    : Objects.equals(oldValue == null ? null : oldValue.toString(), value == null ? null : value.toString());
            if (!same) {
                changes.add(cell);
            }
        }
        return changes;
    }

    /**
     * Members follow the order of dims, with null for a dimension the cell lacks, so every key has
     * the same length and positions.
     */
    private static List<String> key(BGCell cell, List<Dimension> dims) {
        return dims.stream().map(dim -> cell.getMemberMap().get(dim.getNumber())).collect(Collectors.toList());
    }
}
