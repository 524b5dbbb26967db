package com.quanemex.plugin;

import com.quanemex.log.Log;
import com.quanemex.plugin.api.Balance;
import com.quanemex.plugin.api.BalanceResponse;
import com.quanemex.plugin.api.GatewayApi;
import com.quanemex.plugin.api.Status;
import com.quanemex.plugin.api.StatusResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Thin wrapper over GatewayApi that turns back-end HTTP responses into Balance and Status values.
 */
public class QuanemexGateway {

    private static final String TAG = "QuanemexGateway";

    private final GatewayApi api;

    public QuanemexGateway(GatewayApi api) {
        this.api = api;
    }

    /**
     * Only a 404 yields false. Any other failed response or IO error is thrown rather than
     * reported as a missing account.
     */
    public boolean doesAccountExist(String account) throws Exception {
        return getBalance(account) != null;
    }

    /**
     * Asks BACK-END for balance info of accountId.
     * 
     * @return A Balance object if account was found, null if the back-end answered 404.
     * @throws IOException if the request could not be executed
     * @throws Exception on any other unsuccessful response or a missing body/balance
     */
    public Balance getBalance(String accountId) throws IOException, Exception {
        Call<BalanceResponse> call = api.getBalance(accountId);
        Response<BalanceResponse> response = call.execute();
        if (response.isSuccessful()) { // 2xx
            BalanceResponse balanceResponse = response.body();
            if (balanceResponse == null) { // should never happen
                throw new Exception("Response successful, but response body is null!");
            }
            Balance balance = balanceResponse.getBalance();
            if (balance == null) { // should never happen
                throw new Exception("Response successful, but balance is null!");
            }
            return balance;
        } else {
            // 404 is the only unsuccessful code that returns normally, so callers can tell a
            // missing account apart from a failing back-end.
            if (response.code() == 404) {
                return null; // this indicates that the account was not found
            } else { // other error codes are bad
                int code = response.code();
                ResponseBody body = response.errorBody();
                String errorBody = (body == null ? "null" : body.string());
                throw new Exception("Response unsuccessful (" + code + "): " + errorBody);
            }
        }
    }

    /**
     * Reaches out to BACK-END to test the connection.
     *
     * @return Status.OFFLINE on an unsuccessful response, Status.UNREACHABLE on a connection
     *         error, Status.UNKNOWN if no status was returned, otherwise the reported status
     */
    public Status getStatus() {
        // Only IOException maps to UNREACHABLE. A request that gets an answer always yields some
        // Status.
        try {
            Response<StatusResponse> res = api.getStatus().execute();

            // Any non-2xx answer means the back-end was reached but is not usable, so this reports
            // OFFLINE rather than UNREACHABLE.
            if (!res.isSuccessful()) {
                int code = res.code();
                ResponseBody errorBody = res.errorBody();
                String bodyStr = (errorBody == null ? "" : errorBody.string());

                Log.i(TAG, "Response unsuccesful (" + code + ") " + bodyStr);
                return Status.OFFLINE;
            } else {
                StatusResponse resBody = res.body();
                if (resBody == null) {
                    return Status.UNKNOWN;
                } else {
                    // A missing body and a body without a status both fall back to UNKNOWN.
                    Status status = resBody.getStatus();
                    return (status == null ? Status.UNKNOWN : status);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to reach gateway: " + e.getMessage());
            return Status.UNREACHABLE;
        }
    }

}
