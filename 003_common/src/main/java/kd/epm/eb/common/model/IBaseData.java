package kd.epm.eb.common.model;

/**
 * Data with an id.
 */
public interface IBaseData {

    /**
     * Implementations here hold the id as given, null included.
     */
    Long getId();
}
