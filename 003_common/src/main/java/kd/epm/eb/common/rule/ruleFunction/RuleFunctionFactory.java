/*
 * Turns a rule function's name into its RuleFunction subclass. fromJsonString reads a stored
 * function and falls back to a plain RuleFunction for any name without a subclass. getRealFunction
 * converts an existing function and throws for such names instead. Both share the name switch in
 * create.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.utils.IDUtils;

/**
 * Builds the rule function of a function name: from the JSON of a function (its functionKey,
 * functionInfoStr and functionName), or from a plain RuleFunction.
 */
public class RuleFunctionFactory {

    /**
     * Only static methods; no instances.
     */
    private RuleFunctionFactory() {
    }

    private static RuleFunction create(String key, String infoStr, String name) {
        // String.valueOf turns a null name into "null", which falls to default instead of making
        // the switch throw NullPointerException.
        switch (String.valueOf(name)) {
            case "Ancestor":
                return new AncestorRuleFunction(key, infoStr, name);
            case "Sibling":
                return new SiblingRuleFunction(key, infoStr, name);
            case "Children":
                return new ChildrenRuleFunction(key, infoStr, name);
            case "Relative":
                return new RelativeRuleFunction(key, infoStr, name);
            case "Attribute":
                return new AttributeRuleFunction(key, infoStr, name);
            case "CurrMBR":
                return new CurrMBRRuleFunction(key, infoStr, name);
            default:
                return null;
        }
    }

    /**
     * A function of another name (such as IsChild) stays a RuleFunction.
     */
    public static RuleFunction fromJsonString(String json) {
        Map<String, Object> map = SerializationUtils.fromJsonString(json, Map.class);
        String key = (String) map.get("functionKey");
        String infoStr = (String) map.get("functionInfoStr");
        String name = (String) map.get("functionName");
        RuleFunction function = create(key, infoStr, name);
        if (function == null) {
            // The plain fallback still keeps the key, settings and name read from the JSON.
            function = new RuleFunction(key, infoStr, name);
        }
        function.setFunctionShowStr((String) map.get("functionShowStr"));
        Long ruleId = IDUtils.toLong(map.get("bizRuleId"));
        // When IDUtils.toLong gives null, the rule id is stored as 0.
        function.setBizRuleId(ruleId == null ? 0L : ruleId);
        return function;
    }

    /**
     * The function of the function's name with the same settings.
     */
    public static RuleFunction getRealFunction(RuleFunction function) {
        // Built with a null info string; setAllVals then copies the source's settings, so the new
        // function has the same values.
        RuleFunction real = create(function.getFunctionKey(), null, function.getFunctionName());
        if (real == null) {
            // Names outside the six in create, such as IsChild, cannot be converted and raise a
            // business exception.
            throw new KDBizException(ResManager.loadResFormat("不支持的规则函数：%1", "RuleFunctionFactory_0",
                    "epm-eb-common", function.getFunctionName()));
        }
        real.setAllVals(function.getAllVals());
        real.setFunctionShowStr(function.functionShowStr);
        real.setBizRuleId(function.getBizRuleId());
        return real;
    }
}
