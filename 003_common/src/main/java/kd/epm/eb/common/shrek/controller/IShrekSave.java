package kd.epm.eb.common.shrek.controller;

import java.math.BigDecimal;

/**
 * Collects cells for one cube; they are written when it is closed.
 */
public interface IShrekSave extends AutoCloseable {

    /**
     * Member numbers follow the dimension order the writer was made with.
     */
    void add(String[] memberNumbers, BigDecimal value);

    void add(String[] memberNumbers, String value);

    @Override
    void close();
}
