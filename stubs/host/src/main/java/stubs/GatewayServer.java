// Stand-in of the Quanemex back-end, which can't be had here: serves GET /status,
// GET /balance/{id} and POST /pay on localhost, with accounts held in memory.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Arguments: the port, then accounts as ID=AMOUNT, for example {@code 10059 alice=20.00 bob=1.50}.
 */
public class GatewayServer {

    private final Map<String, BigDecimal> accounts = new HashMap<>();

    public static void main(String[] args) throws IOException {
        GatewayServer gateway = new GatewayServer();
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split("=", 2);
            gateway.accounts.put(account[0], new BigDecimal(account[1]));
        }
        InetSocketAddress address =
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/status",
                exchange -> send(exchange, 200, "{\"online\":true,\"linked\":true,\"testServer\":true}"));
        server.createContext("/balance/", gateway::balance);
        server.createContext("/pay", gateway::pay);
        server.start();
        System.out.println("GatewayServer on " + address + " with accounts " + gateway.accounts);
    }

    private synchronized void balance(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/balance/".length());
        BigDecimal amount = accounts.get(id);
        if (amount == null) {
            send(exchange, 404, "unknown account " + id);
            return;
        }
        JsonObject balance = new JsonObject();
        balance.addProperty("amount", amount.unscaledValue());
        balance.addProperty("minorUnit", amount.scale());
        JsonObject body = new JsonObject();
        body.add("balance", balance);
        send(exchange, 200, body.toString());
    }

    private synchronized void pay(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String id = request.get("accountId").getAsString();
        JsonObject amountJson = request.getAsJsonObject("amount");
        BigDecimal amount = BigDecimal.valueOf(amountJson.get("amount").getAsLong(),
                amountJson.get("minorUnit").getAsInt());
        BigDecimal balance = accounts.get(id);
        if (balance == null) {
            send(exchange, 404, "unknown account " + id);
        } else if (amount.compareTo(balance) > 0) {
            send(exchange, 400, "amount " + amount + " is over the balance " + balance);
        } else {
            accounts.put(id, balance.subtract(amount));
            send(exchange, 200, "");
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
