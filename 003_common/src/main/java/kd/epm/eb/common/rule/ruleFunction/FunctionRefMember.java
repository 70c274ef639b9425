package kd.epm.eb.common.rule.ruleFunction;

import java.util.HashSet;
import java.util.Set;

/**
 * The members a rule function resolves to in one dimension.
 */
public class FunctionRefMember {

    private String dimNumber;
    /**
     * This starts empty and is replaced wholesale by setMembers.
     */
    private Set<String> members = new HashSet<>(16);
    /** the function stands for every member of the dimension */
    private boolean allMember;
    /** the members depend on the member being calculated */
    private boolean skip;
    private boolean loop;
    /** the custom properties the function refers to */
    private final Set<String> refPropSet = new HashSet<>(4);
    /** the members kept by a filter of the function, when it has one */
    private Set<String> filterMembers;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public Set<String> getMembers() {
        return members;
    }

    public void setMembers(Set<String> members) {
        this.members = members;
    }

    public boolean isAllMember() {
        return allMember;
    }

    public void setAllMember(boolean allMember) {
        this.allMember = allMember;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public Set<String> getRefPropSet() {
        return refPropSet;
    }

    public Set<String> getFilterMembers() {
        return filterMembers;
    }

    public void setFilterMembers(Set<String> filterMembers) {
        this.filterMembers = filterMembers;
    }
}
