package kd.epm.eb.common.elasticsearch;

import java.io.Serializable;

/**
 * An audit document about a change of OLAP data, sent through the message queue.
 */
public class OlapDataBusinessEvent implements Serializable {

    /**
     * Kept fixed so that events already queued still deserialize after the class changes.
     */
    private static final long serialVersionUID = 1L;
}
