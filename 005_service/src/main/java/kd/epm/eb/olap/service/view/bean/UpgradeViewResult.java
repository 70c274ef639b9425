package kd.epm.eb.olap.service.view.bean;

/**
 * The outcome of upgrading the view members of earlier models, as a message for the upgrade log.
 */
public class UpgradeViewResult {

    /**
     * A plain holder; stays null until a message is set.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
