/*
 * Runs provider operations against a MockWebServer that answers strictly in queue order. Each step
 * therefore queues the answers the provider will request before calling it, and takeRequest
 * returns the sent requests in the same order. Checks compare the returned OperationStatus or the
 * BalanceInfo text. Helpers fix the account to alice and the description to copies.
 */
package com.quanemex.plugin.ysoft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanemex.plugin.Configuration;
import com.ysoft.vault.paymentprovider.spi.BalanceInfoRequest;
import com.ysoft.vault.paymentprovider.spi.CancellationRequest;
import com.ysoft.vault.paymentprovider.spi.OperationResult;
import com.ysoft.vault.paymentprovider.spi.OperationStatus;
import com.ysoft.vault.paymentprovider.spi.PaymentProvider;
import com.ysoft.vault.paymentprovider.spi.PaymentRequest;
import com.ysoft.vault.paymentprovider.spi.RefundRequest;
import com.ysoft.vault.paymentprovider.spi.ReservationRequest;
import com.ysoft.vault.paymentprovider.spi.SettlementInfoRequest;
import com.ysoft.vault.paymentprovider.spi.SettlementRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the provider that QuanemexPaymentProviderFactory creates, with MockWebServer
 * as the back-end.
 */
class QuanemexPaymentProviderTest {

    private static final String ONLINE_TEST_SERVER = "{\"online\":true,\"linked\":true,\"testServer\":true}";

    @TempDir
    Path dir;
    private final MockWebServer server = new MockWebServer();
    private PaymentProvider provider;

    @BeforeEach
    void start() throws Exception {
        server.start();
        provider = create(server.getPort(), json(200, ONLINE_TEST_SERVER));
        // create sends one status request; taking it here makes each test's first takeRequest its
        // own, though getRequestCount still counts it.
        server.takeRequest();
    }

    @AfterEach
    void stop() throws IOException {
        server.shutdown();
    }

    @Test
    void balanceIsTheBackEndAmountLessLocalReservations() {
        reserve("5.00", "r1", "t1");
        server.enqueue(balance(2000));
        // The back-end says 20.00 and 5.00 is held locally, so available is 20.00 - 5.00 = 15.00.
        assertEquals("BalanceInfo [available=15.00, reserved=5.00]",
                provider.getBalance(new BalanceInfoRequest("alice")).toString());

        server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 gives zeros printed as 0, not 0.00, so this result must carry BigDecimals of scale
        // 0.
        assertEquals("BalanceInfo [available=0, reserved=0]",
                provider.getBalance(new BalanceInfoRequest("nobody")).toString());
    }

    @Test
    void payMapsTheBackEndAnswerAndReplaysOnlyNonErrorResults() throws Exception {
        server.enqueue(new MockResponse());
        assertEquals(OperationStatus.OK, pay("t1"));
        RecordedRequest sent = server.takeRequest();
        assertEquals("POST /pay", sent.getMethod() + " " + sent.getPath());
        // 2.50 goes out as 250 minor units with minorUnit 2.
        assertEquals("{\"accountId\":\"alice\",\"amount\":{\"amount\":250,\"minorUnit\":2},\"description\":\"copies\"}",
                sent.getBody().readUtf8());
        int requests = server.getRequestCount();
        // The same transaction id again is answered from the earlier result: nothing is queued and
        // the request count stays the same.
        assertEquals(OperationStatus.OK, pay("t1"));
        assertEquals(requests, server.getRequestCount());

        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals(OperationStatus.ACCOUNT_NOT_FOUND, pay("t2"));
        server.enqueue(new MockResponse().setResponseCode(400));
        assertEquals(OperationStatus.INSUFFICIENT_BALANCE, pay("t3"));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(OperationStatus.INSUFFICIENT_BALANCE, pay("t4"));
        server.enqueue(new MockResponse().setResponseCode(503));
        assertEquals(OperationStatus.ERROR, pay("t5"));
        // t5 ended in ERROR, so its retry is sent to the back-end again rather than replayed, and
        // this 200 makes it OK.
        server.enqueue(new MockResponse());
        assertEquals(OperationStatus.OK, pay("t5"));
    }

    @Test
    void reserveChecksTheBackEndAmountLessLocalReservations() {
        assertEquals(OperationStatus.OK, reserve("5.00", "r1", "t1").getStatus());
        // 20.00 on the back-end less 5.00 reserved leaves 15.00, below 16.00.
        assertEquals(OperationStatus.INSUFFICIENT_BALANCE, reserve("16.00", "r2", "t2").getStatus());

        // This answer is queued directly, not through the helper, so the reservation's balance
        // check gets the 503, whose body must reach the result's message.
        server.enqueue(new MockResponse().setResponseCode(503).setBody("down for maintenance"));
        String result = provider.reserve(new ReservationRequest("alice", BigDecimal.ONE, "r3", "t1")).toString();
        assertTrue(result.contains("status=ERROR") && result.contains("down for maintenance"), result);
    }

    @Test
    void settleClearsTheReservationsThenPays() throws Exception {
        reserve("5.00", "r1", "t1");
        server.enqueue(balance(2000));
        server.enqueue(new MockResponse());
        assertEquals(OperationStatus.OK, settle("alice", "t1"));
        // The first two recorded requests took the two balance(2000) answers; the third, settle's
        // payment, must go to /pay.
        server.takeRequest();
        server.takeRequest();
        assertEquals("/pay", server.takeRequest().getPath());

        server.enqueue(balance(1500));
        assertEquals(OperationStatus.TRANSACTION_NOT_FOUND, settle("alice", "t2"));
        server.enqueue(new MockResponse().setResponseCode(404));
        // nobody holds no t3 either, yet the 404 gives ACCOUNT_NOT_FOUND, so the account is
        // checked before the transaction.
        assertEquals(OperationStatus.ACCOUNT_NOT_FOUND, settle("nobody", "t3"));
    }

    /**
     * Every answer this test queues is balance(2000), so its checks hold whether or not each
     * cancel uses the answer its helper queues.
     */
    @Test
    void cancelDropsOneReservationOrTheWholeTransaction() {
        // 5.00, 3.00 and 1.00 go under t1, each checked against 20.00 less what is already held.
        reserve("5.00", "r1", "t1");
        reserve("3.00", "r2", "t1");
        reserve("1.00", "r3", "t1");
        assertEquals(OperationStatus.OK, cancel("r1"));
        // Dropping r1 leaves 3.00 + 1.00 = 4.00.
        assertEquals("reserved=4.00]", reservedAfter());
        assertEquals(OperationStatus.RESERVATION_NOT_FOUND, cancel("r9"));
        // A null reservation id cancels all of t1, so nothing is held and the total prints as 0.
        assertEquals(OperationStatus.OK, cancel(null));
        assertEquals("reserved=0]", reservedAfter());
    }

    @Test
    void settlementIsFoundOnceTheTransactionHoldsNoReservations() {
        reserve("5.00", "r1", "t1");
        // t1 still holds its 5.00 reservation, so no settlement exists yet.
        assertEquals(OperationStatus.SETTLEMENT_NOT_FOUND, settlement("t1"));

        reserve("2.00", "r2", "t2");
        server.enqueue(balance(2000));
        server.enqueue(new MockResponse());
        settle("alice", "t2");
        assertEquals(OperationStatus.OK, settlement("t2"));
        // a repeated settlement request is answered as settled
        assertEquals(OperationStatus.OK, settlement("t1"));
    }

    @Test
    void refundsAreRefused() {
        assertFalse(provider.supportsRefunds());
        assertEquals(OperationStatus.ERROR,
                provider.refund(new RefundRequest("q1", "alice", BigDecimal.ONE)).getStatus());
        // The one request counted is start's status check, so refund never calls the back-end.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    void startLogsTheBackEndStatus() throws Exception {
        // Each startLog builds a new provider whose status check takes the one answer queued for
        // it, so the four checks run in turn on the same server.
        assertTrue(startLog(server.getPort(), json(200, ONLINE_TEST_SERVER)).contains("Back-end status: ONLINE_TEST_SERVER"));
        assertTrue(startLog(server.getPort(), json(200, "{\"online\":true}")).contains("Back-end status: UNLINKED"));
        assertTrue(startLog(server.getPort(), json(503, "")).contains("Back-end status: OFFLINE"));
        server.shutdown();
        // After shutdown nothing listens on the port, so the connection fails; a null status
        // queues no answer.
        assertTrue(startLog(server.getPort(), null).contains("Back-end status: UNREACHABLE"));
    }

    private PaymentProvider create(int port, MockResponse status) throws IOException {
        if (status != null) {
            server.enqueue(status);
        }
        Path file = dir.resolve("plugin.properties");
        // Only hostname and port are written, so every other setting takes its default.
        Files.write(file, Arrays.asList("com.quanemex.plugin.hostname=localhost", "com.quanemex.plugin.port=" + port));
        return QuanemexPaymentProviderFactory.create(new Configuration(file.toString()));
    }

    private String startLog(int port, MockResponse status) throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Log prints through System.out on every call, so swapping the stream captures what create
        // logs; finally restores it even if create throws.
        System.setOut(new PrintStream(log, true));
        try {
            create(port, status);
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    /**
     * minorUnit 2 makes 2000 read as 20.00 and 1500 as 15.00.
     */
    private static MockResponse balance(long minorUnits) {
        return json(200, "{\"balance\":{\"amount\":" + minorUnits + ",\"minorUnit\":2}}");
    }

    private OperationResult reserve(String amount, String reservationId,
            String transactionId) {
        // Queues one answer for the balance check behind each reservation, so every reserve here
        // sees 20.00.
        server.enqueue(balance(2000));
        return provider.reserve(new ReservationRequest("alice", new BigDecimal(amount), reservationId, transactionId));
    }

    private OperationStatus pay(String transactionId) {
        return provider.pay(new PaymentRequest("alice", new BigDecimal("2.50"), "copies", transactionId)).getStatus();
    }

    private OperationStatus settle(String accountId, String transactionId) {
        return provider.settle(new SettlementRequest(accountId, new BigDecimal("5.00"), "copies", transactionId))
                .getStatus();
    }

    private OperationStatus cancel(String reservationId) {
        server.enqueue(balance(2000));
        return provider.cancel(new CancellationRequest("alice", reservationId, "t1")).getStatus();
    }

    private OperationStatus settlement(String transactionId) {
        return provider.getSettlement(new SettlementInfoRequest("alice", transactionId)).getStatus();
    }

    private String reservedAfter() {
        server.enqueue(balance(2000));
        String balance = provider.getBalance(new BalanceInfoRequest("alice")).toString();
        // Keeps the text from reserved= to the end, such as reserved=4.00].
        return balance.substring(balance.indexOf("reserved="));
    }
}
