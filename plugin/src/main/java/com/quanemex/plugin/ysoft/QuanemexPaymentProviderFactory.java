/*
 * Each create call wires one provider. The configuration sets the log level and the back-end host
 * and port. A single Retrofit GatewayApi, built over an OkHttp client that logs traffic through
 * Log, is shared by the PayRequestDelegate and QuanemexGateway. The multi-step provider gets a
 * fresh TransactionStorage, so providers from separate calls hold separate reservations. The
 * status check then costs one back-end request on every create.
 */
package com.quanemex.plugin.ysoft;

import com.quanemex.log.Log;
import com.quanemex.plugin.Configuration;
import com.quanemex.plugin.PayRequestDelegate;
import com.quanemex.plugin.QuanemexGateway;
import com.quanemex.plugin.api.GatewayApi;
import com.quanemex.plugin.multistep.MultiStepPaymentProvider;
import com.quanemex.plugin.multistep.TransactionStorage;
import com.ysoft.vault.paymentprovider.spi.PaymentProvider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The entry point that the payment system calls: reads the settings, builds the back-end client,
 * checks the back-end's status and creates the provider.
 */
public class QuanemexPaymentProviderFactory {

    private static final String TAG = "QuanemexPaymentProviderFactory";

    private QuanemexPaymentProviderFactory() {
    }

    public static PaymentProvider create(Configuration configuration) {
        Log.setLevel(configuration.getProperty(Configuration.Prop.LEVEL));

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.i(TAG, message));
        // valueOf accepts only the interceptor's level names NONE, BASIC, HEADERS and BODY; any
        // other value throws IllegalArgumentException out of create.
        logging.setLevel(HttpLoggingInterceptor.Level.valueOf(
                configuration.getProperty(Configuration.Prop.HTTP_LOG_LEVEL)));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

        String baseUrl = "http://" + configuration.getProperty(Configuration.Prop.HOSTNAME) + ":"
                + configuration.getProperty(Configuration.Prop.PORT) + "/";
        GatewayApi api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GatewayApi.class);

        PayRequestDelegate delegate = new PayRequestDelegate(api);
        QuanemexGateway gateway = new QuanemexGateway(api);
        MultiStepPaymentProvider multiStepProvider =
                new MultiStepPaymentProvider(delegate, gateway, new TransactionStorage());

        // Reaches out to BACK-END to test the connection; an unreachable back-end is only logged.
        Log.i(TAG, "Back-end status: " + gateway.getStatus());
        return new QuanemexPaymentProvider(delegate, multiStepProvider);
    }
}
