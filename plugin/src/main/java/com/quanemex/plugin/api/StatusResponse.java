/*
 * Gson model of the back-end status reply, whose getStatus folds the three optional flags into a
 * single Status value.
 */
package com.quanemex.plugin.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quanemex.log.Log;

/**
 * Model class for the gateway status response.
 */
public class StatusResponse {

    private static final String TAG = "StatusResponse";

    @SerializedName("online")
    @Expose
    private final Boolean online;

    @SerializedName("linked")
    @Expose
    private final Boolean linked;

    @SerializedName("testServer")
    @Expose
    private final Boolean testServer;

    /**
     * Package-private, so code outside this package gets instances only through Gson.
     */
    StatusResponse(Boolean online, Boolean linked, Boolean testServer) {
        this.online = online;
        this.linked = linked;
        this.testServer = testServer;
    }

    public Status getStatus() {
        // A missing flag is only logged here; the lines below then treat it as false.
        if (online == null || linked == null || testServer == null) {
            Log.i(TAG, "System returned unexpected status value:");
            Log.i(TAG, "Status: online? " + online + " linked? " + linked + " testServer? " + testServer);
        }

        // Because null counts as false, a reply without online is reported as OFFLINE.
        boolean online = this.online == null ? false : this.online.booleanValue();
        boolean linked = this.linked == null ? false : this.linked.booleanValue();
        boolean testServer = this.testServer == null ? false : this.testServer.booleanValue();

        // Example: online=true, linked=true, testServer=false gives ONLINE; online=true,
        // linked=false gives UNLINKED whatever testServer is; online=false gives OFFLINE.
        if (online) {
            if (linked) {
                return testServer ? Status.ONLINE_TEST_SERVER : Status.ONLINE;
            } else {
                return Status.UNLINKED;
            }
        }
        return Status.OFFLINE;
    }

}
