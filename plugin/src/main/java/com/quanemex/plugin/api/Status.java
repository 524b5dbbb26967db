/*
 * In the tests, an HTTP 503 answer to the status call is logged as OFFLINE, and a failed
 * connection as UNREACHABLE.
 */
package com.quanemex.plugin.api;

/**
 * State of the back-end, as StatusResponse reports it or as QuanemexGateway finds it.
 */
public enum Status {
    ONLINE,
    ONLINE_TEST_SERVER,
    UNLINKED,
    OFFLINE,
    UNREACHABLE,
    UNKNOWN
}
