package kd.epm.eb.common.olapdao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.olap.OlapEngine;
import kd.epm.eb.common.cache.impl.Model;

/**
 * The lock rules kept on the cubes of the OLAP server.
 */
public class BgmdShrekLockDao {

    private static final BgmdShrekLockDao INSTANCE = new BgmdShrekLockDao();

    public static BgmdShrekLockDao getInstance() {
        return INSTANCE;
    }

    public List<String> getCubeLockRuleNames(Model model, String cubeNumber) {
        return OlapEngine.lockRuleNames(model.getNumber(), cubeNumber);
    }

    /**
     * The rule of that name; empty when the cube has none.
     */
    public List<LockRuleInfo> getCubeLockRule(Model model, String cubeNumber, String ruleName) {
        // An empty result means the cube has no rule of that name.
        List<List<String>> members = OlapEngine.lockRule(model.getNumber(), cubeNumber, ruleName);
        if (members.isEmpty()) {
            return Collections.emptyList();
        }
        LockRuleInfo info = new LockRuleInfo();
        for (List<String> position : members) {
            // Each inner list is copied, so the result shares no lists with the engine's answer.
            info.members.add(new ArrayList<>(position));
        }
        // A rule that is found always gives exactly one info.
        return Collections.singletonList(info);
    }

    /**
     * The locked members of a rule, one list per dimension position: budget period, version, data
     * type, audit trail, entity.
     */
    public static class LockRuleInfo {

        /**
         * Positions keep the order the engine returned them in.
         */
        private final ArrayList<ArrayList<String>> members = new ArrayList<>();

        public ArrayList<ArrayList<String>> getMembers() {
            return members;
        }
    }
}
