// Stand-in for the host platform's code-rule service: the next number of an entity's code rule.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {
    /** The next number, taken from the rule's sequence; null when the entity has no code rule. */
    String getNumber(String entityNumber, DynamicObject dataObject, String orgId);

    /** The number getNumber would give now, leaving the sequence as it is. */
    String readNumber(String entityNumber, DynamicObject dataObject, String orgId);
}
