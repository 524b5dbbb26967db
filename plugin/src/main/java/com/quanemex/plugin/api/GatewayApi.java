/*
 * Retrofit builds the calls from these relative paths against the base URL that
 * QuanemexPaymentProviderFactory sets; pay reads no body, so only its HTTP status tells the
 * outcome.
 */
package com.quanemex.plugin.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit interface of the Quanemex back-end.
 */
public interface GatewayApi {

    @POST("pay")
    Call<Void> pay(@Body PayRequest request);

    @GET("balance/{accountId}")
    Call<BalanceResponse> getBalance(@Path("accountId") String accountId);

    @GET("status")
    Call<StatusResponse> getStatus();
}
