// Stand-in of the payment system that loads the plug-in, which can't be had here: creates the
// provider through the plug-in's start and sends it one request a line from standard input.
package stubs;

import com.quanemex.plugin.Configuration;
import com.quanemex.plugin.ysoft.QuanemexPaymentProviderFactory;
import com.ysoft.vault.paymentprovider.spi.BalanceInfoRequest;
import com.ysoft.vault.paymentprovider.spi.CancellationRequest;
import com.ysoft.vault.paymentprovider.spi.PaymentProvider;
import com.ysoft.vault.paymentprovider.spi.PaymentRequest;
import com.ysoft.vault.paymentprovider.spi.RefundRequest;
import com.ysoft.vault.paymentprovider.spi.ReservationRequest;
import com.ysoft.vault.paymentprovider.spi.SettlementInfoRequest;
import com.ysoft.vault.paymentprovider.spi.SettlementRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;

public class PaymentSystem {

    private static final String FORMS = "requests: balance ACCOUNT"
            + " | pay ACCOUNT AMOUNT DESCRIPTION TRANSACTION"
            + " | reserve ACCOUNT AMOUNT RESERVATION TRANSACTION"
            + " | settle ACCOUNT AMOUNT DESCRIPTION TRANSACTION"
            + " | cancel ACCOUNT RESERVATION|- TRANSACTION"
            + " | settlement ACCOUNT TRANSACTION"
            + " | refund REQUEST ACCOUNT AMOUNT";

    public static void main(String[] args) throws IOException {
        PaymentProvider provider = QuanemexPaymentProviderFactory.create(new Configuration());
        System.out.println("supports refunds: " + provider.supportsRefunds());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            Object result;
            try {
                result = send(provider, line.trim().split(" +"));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                result = FORMS;
            }
            System.out.println(result);
        }
    }

    private static Object send(PaymentProvider provider, String[] f) {
        switch (f[0]) {
            case "balance":
                return provider.getBalance(new BalanceInfoRequest(f[1]));
            case "pay":
                return provider.pay(new PaymentRequest(f[1], new BigDecimal(f[2]), f[3], f[4]));
            case "reserve":
                return provider.reserve(new ReservationRequest(f[1], new BigDecimal(f[2]), f[3], f[4]));
            case "settle":
                return provider.settle(new SettlementRequest(f[1], new BigDecimal(f[2]), f[3], f[4]));
            case "cancel":
                return provider.cancel(new CancellationRequest(f[1], "-".equals(f[2]) ? null : f[2], f[3]));
            case "settlement":
                return provider.getSettlement(new SettlementInfoRequest(f[1], f[2]));
            case "refund":
                return provider.refund(new RefundRequest(f[1], f[2], new BigDecimal(f[3])));
            default:
                throw new IllegalArgumentException("unknown request " + f[0]);
        }
    }
}
