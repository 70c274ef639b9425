/*
 * Publishes OLAP data audit events to the single queue named by QUEUE, handing each event to
 * MessageQueue.publish.
 */
package kd.epm.eb.common.mq.publisher;

import kd.bos.mq.MessageQueue;
import kd.epm.eb.common.elasticsearch.OlapDataBusinessEvent;

/**
 * Sends audit documents to the audit queue.
 */
public class AuditPublisher {

    public static final String QUEUE = "epm_eb_olapdata_audit";

    public static void publishMessage(OlapDataBusinessEvent event, boolean retry) {
        MessageQueue.publish(QUEUE, event);
    }
}
