// Stand-in for the host platform's message queue: a published message is kept as JSON in table
// mq_message, in the order published.
package kd.bos.mq;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.db.DB;

public final class MessageQueue {
    private static final ObjectMapper JSON = new ObjectMapper().configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private MessageQueue() {
    }

    public static void publish(String queue, Object message) {
        try {
            DB.update("insert into mq_message (fqueue, ftype, fbody) values (?, ?, ?)",
                    new Object[]{queue, message.getClass().getName(), JSON.writeValueAsString(message)});
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
