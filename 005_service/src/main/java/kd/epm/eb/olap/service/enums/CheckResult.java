package kd.epm.eb.olap.service.enums;

/**
 * How rules are calculated: by the OLAP server, by the algorithm engine, or not at all because
 * all their data is locked.
 */
public enum CheckResult {
    /**
     * One value per path; with AllDataLock, neither engine runs.
     */
    AlgoCalc, OlapCalc, AllDataLock
}
