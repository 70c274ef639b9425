// Stand-in for the host platform's service factory: the in-process services by name.
package kd.bos.service;

import kd.bos.coderule.CodeRuleService;
import kd.bos.exception.KDBizException;

public class ServiceFactory {
    public static Object getService(String name) {
        if ("ICodeRuleService".equals(name)) {
            return new CodeRuleService();
        }
        throw new KDBizException("service " + name + " is not available");
    }
}
