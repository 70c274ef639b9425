package kd.epm.eb.common.enums;

/**
 * Where a report runs: a report process, an analysis, or a task.
 */
public enum ProcessTypeEnum {
    /**
     * Each number equals the constant's name.
     */
    REPORT("REPORT"), ANALYSIS("ANALYSIS"), TASK("TASK");

    private final String number;

    ProcessTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
