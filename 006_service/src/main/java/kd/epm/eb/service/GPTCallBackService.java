package kd.epm.eb.service;

/**
 * Micro-service the GPT service calls back with the result of a task.
 */
public interface GPTCallBackService {

    /**
     * The GPT service calls this with the result of the task it ran.
     */
    void versionConstrast(Object param);
}
