package kd.epm.epbs.business.log.trace;

/**
 * The form an OLAP operation is done from.
 */
public class BaseOlapOpTarget {

    /**
     * Ends up as the third item of the trace info, written to foptarget.
     */
    private final String formId;

    public BaseOlapOpTarget(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }
}
