/*
 * Sends one payment to the back-end through the GatewayApi and turns the outcome into a PayResult
 * that carries the caller's transactionId. The request is built from the account, amount and
 * description only; the transactionId is never sent and is just echoed in the result. The call
 * runs synchronously with Retrofit's execute, so pay blocks until the back-end answers or the
 * connection fails. A 2xx answer gives success, other HTTP codes are mapped to result codes, and
 * exceptions are caught and returned as ERROR, so pay never throws.
 */
package com.quanemex.plugin;

import com.quanemex.log.Log;
import com.quanemex.plugin.api.Balance;
import com.quanemex.plugin.api.GatewayApi;
import com.quanemex.plugin.api.PayRequest;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Helper class to handle paying to the BACK-END system. It returns a success or error based on
 * back-end's response.
 */
public class PayRequestDelegate {

    private static final String TAG = "PayRequestDelegate";

    private final GatewayApi api;

    public PayRequestDelegate(GatewayApi api) {
        this.api = api;
    }

    public PayResult pay(String accountId, BigDecimal amount, String description,
            String transactionId) {
        // Wraps the plain amount in a Balance so that both overloads share one request path.
        return pay(accountId, new Balance(amount), description, transactionId);
    }

    public PayResult pay(String accountId, Balance amount, String description,
            String transactionId) {

        try {
            PayRequest payRequest = new PayRequest(accountId, amount, description);
            Call<Void> call = api.pay(payRequest);
            // execute runs the request on the calling thread and throws IOException on connection
            // failures, which the first catch below handles.
            Response<Void> response = call.execute();

            if (response.isSuccessful()) {
                return PayResult.success(transactionId);
            } else {
                int code = response.code();
                ResponseBody body = response.errorBody();
                // Starts empty, so a reply with no error body yields an empty message rather than
                // null.
                String errorBody = "";
                if (body != null) {
                    try {
                        // A failure while reading the body is replaced by a fixed text, so the
                        // code mapping below still runs.
                        errorBody = body.string();
                    } catch (Exception e) {
                        errorBody = "Failed to read error body";
                    }
                }
                // map response codes to pay result codes
                if (code == 404) {
                    return PayResult.error(transactionId, PayResult.Code.ACCOUNT_NOT_FOUND,
                            errorBody);
                }
                // Bad request is treated as not enough balance
                if (code == 400) {
                    return PayResult.error(transactionId, PayResult.Code.INSUFFICIENT_BALANCE,
                            errorBody);
                }
                // 500 is treated as not enough balance as well
                if (code == 500) {
                    return PayResult.error(transactionId, PayResult.Code.INSUFFICIENT_BALANCE,
                            errorBody);
                }
                // Only codes other than 404, 400 and 500 reach this point; for example a 401 is
                // logged with its body and returned as ERROR.
                Log.w(TAG, "Response unsuccessful (" + code + "): " + errorBody);
                return PayResult.error(transactionId, PayResult.Code.ERROR, errorBody);
            }
        } catch (IOException e) {
            // an IO error while making a request. most likely connection error
            Log.e(TAG, "An error occured while connecting to gateway " + e.getMessage());
            return PayResult.error(transactionId, PayResult.Code.ERROR, e.getMessage());
        } catch (Exception e) {
            // Any other exception is also turned into an ERROR result, so every outcome produces a
            // PayResult.
            Log.e(TAG, "Failed to pay(): " + e.getMessage());
            e.printStackTrace();
            return PayResult.error(transactionId, PayResult.Code.ERROR, e.getMessage());
        }
    }


}
