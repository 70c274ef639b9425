/*
 * Checks the difference rate between a current value and a target value, computed after both are
 * converted to decimals; metric 701 is expected to give no rate.
 */
package kd.epm.eb.common.versionconstrast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Host;

class VersionConstrastDataTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/olap.sql");
    }

    /**
     * Both conversions run before calcRate, so the rate is computed from the decimal forms of the
     * two strings.
     */
    private static VersionConstrastData data(long metric, String cur, String target) {
        VersionConstrastData data = new VersionConstrastData();
        data.setMetricId(metric);
        data.setCurValue(cur);
        data.setTargetValue(target);
        data.convertCurDecimal();
        data.convertTargetDecimal();
        data.calcRate();
        return data;
    }

    @Test
    void rateOfTwoValues() {
        // The expected rate for 200 against 150 matches (200 - 150) / 200 = 0.25, and compareTo
        // ignores scale; a current value of zero gives 0, and an empty target gives 1.
        assertEquals(0, new BigDecimal("0.25").compareTo(data(700L, "200", "150").getDifRate()));
        assertEquals(BigDecimal.ZERO, data(700L, "0.00", "150").getDifRate());
        assertEquals(BigDecimal.ONE, data(700L, "200", "").getDifRate());
        assertNull(data(701L, "200", "150").getDifRate());
    }
}
