/*
 * Keeps a bounded, insertion-ordered in-memory map from a request's toString() to the
 * OperationResult it produced. Once the map fills, the oldest entry is dropped first.
 */
package com.quanemex.plugin.ysoft;

import com.ysoft.vault.paymentprovider.spi.OperationResult;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class PreviousResults {

    private static final String TAG = "PreviousResults";
    private static final int MAX_ENTRIES = 1024;
    private final Map<String, OperationResult> resultsMap;

    PreviousResults() {
        // Initial capacity 1024 and load factor 0.99. The default constructor arguments keep
        // insertion order, so a get does not refresh an entry and the eldest is always the first
        // one stored.
        resultsMap = new LinkedHashMap<String, OperationResult>(MAX_ENTRIES, 0.99f) {
            private static final long serialVersionUID = 1L;
            
            // Drops the oldest stored result once the limit is reached
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, OperationResult> eldest) {
                // This runs after each insert. Storing the 1024th entry makes size() 1024, so the
                // eldest is removed and at most 1023 results stay held.
                return size() >= MAX_ENTRIES;
            }
        };
    }

    public OperationResult get(final Serializable request) {
        // Both get and put key on toString(), and a String's toString() is itself. Passing either
        // the request or its string therefore hits the same entry. A null request throws
        // NullPointerException.
        final String key = request.toString();
        return resultsMap.get(key);
    }

	public void put(final Serializable request, final OperationResult result) {
        final String key = request.toString();
        resultsMap.put(key, result);
	}
}
