/*
 * Puts 1023 results, all of which stay, then one more: that put must drop request 0, the oldest,
 * while request 1 remains.
 */
package com.quanemex.plugin.ysoft;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ysoft.vault.paymentprovider.spi.OperationResult;

import org.junit.jupiter.api.Test;

class PreviousResultsTest {

    @Test
    void theOldestResultIsDroppedOnceTheLimitIsReached() {
        PreviousResults results = new PreviousResults();
        for (int i = 0; i < 1023; i++) {
            results.put("request " + i, OperationResult.success("t" + i));
        }
        assertNotNull(results.get("request 0"));
        results.put("request 1023", OperationResult.success("t1023"));
        assertNull(results.get("request 0"));
        assertNotNull(results.get("request 1"));
    }
}
