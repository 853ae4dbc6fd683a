package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's two servers, which can't be had here: the media server (logins, the
 * current user, each user's unplayed movies and played marks) and the account backend, a billing
 * service (the subscription). One JDK-only HTTP server on the loopback address answers both.
 * Users and movies come from a data file (stubs/data.txt); tokens, played marks and subscription
 * ends are kept in memory. Every user's subscription is unpaid (0 days left, ending today) unless a
 * test in the same process sets its end with setSubscriptionEnd.
 *
 * <p>Start: {@code java stubs/stub/StubServer.java [data file] [port]}, by default stubs/data.txt
 * and 8096.
 */
public final class StubServer {
    private static final String TOKEN_HEADER = "X-Auth-Token";
    private static final Pattern USERNAME = Pattern.compile("\"username\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern PASSWORD = Pattern.compile("\"password\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> movies = new LinkedHashMap<>();
    private final Map<String, String> tokenUsers = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> played = new ConcurrentHashMap<>();
    private final Map<String, LocalDate> subscriptionEnds = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public StubServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+", 3);
            if (fields.length == 3 && fields[0].equals("user")) {
                passwords.put(fields[1], fields[2]);
            } else if (fields.length == 3 && fields[0].equals("movie")) {
                movies.put(fields[1], fields[2]);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/data.txt"));
        int port = stub.start(args.length > 1 ? Integer.parseInt(args[1]) : 8096);
        System.out.println("Server replacement on http://localhost:" + port + "/");
    }

    /** Starts serving on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the end of a user's subscription. Only a test's own call in this process sets it. */
    public void setSubscriptionEnd(String user, LocalDate end) {
        subscriptionEnds.put(user, end);
    }

    public boolean isPlayed(String user, String movieId) {
        return played.getOrDefault(user, Set.of()).contains(movieId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        if (method.equals("POST") && String.join("/", path).equals("Users/AuthenticateByName")) {
            authenticate(exchange);
            return;
        }
        String user = tokenUsers.get(String.valueOf(exchange.getRequestHeaders().getFirst(TOKEN_HEADER)));
        if (user == null || (path.length > 1 && !path[1].equals("Me") && !path[1].equals(user))) {
            send(exchange, 401, "{}");
        } else if (method.equals("GET") && path.length == 2 && path[0].equals("Users")) {
            send(exchange, 200, "{\"id\":" + quote(user) + "}");
        } else if (method.equals("GET") && path.length == 3 && path[2].equals("Items")) {
            StringJoiner list = new StringJoiner(",", "[", "]");
            Set<String> seen = played.getOrDefault(user, Set.of());
            movies.forEach((id, name) -> {
                if (!seen.contains(id)) {
                    list.add("{\"jellyfin_id\":" + quote(id) + ",\"name\":" + quote(name) + "}");
                }
            });
            send(exchange, 200, list.toString());
        } else if (method.equals("POST") && path.length == 4 && path[2].equals("PlayedItems") && movies.containsKey(path[3])) {
            Set<String> seen = played.computeIfAbsent(user, key -> ConcurrentHashMap.newKeySet());
            if ("played=false".equals(exchange.getRequestURI().getQuery())) {
                seen.remove(path[3]);
            } else {
                seen.add(path[3]);
            }
            send(exchange, 200, "{}");
        } else if (method.equals("GET") && path.length == 2 && path[0].equals("account")) {
            LocalDate today = LocalDate.now();
            LocalDate end = subscriptionEnds.getOrDefault(user, today);
            long daysLeft = Math.max(0, ChronoUnit.DAYS.between(today, end));
            send(exchange, 200, "{\"abonnement\":{\"days_left\":" + daysLeft + ",\"end\":{\"date\":\"" + end + "\"}}}");
        } else {
            send(exchange, 404, "{}");
        }
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = field(USERNAME, body);
        String password = field(PASSWORD, body);
        if (user == null || password == null || !password.equals(passwords.get(user))) {
            send(exchange, 401, "{}");
            return;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokenUsers.put(token, user);
        send(exchange, 200, "{\"accessToken\":\"" + token + "\",\"user\":{\"id\":" + quote(user) + "}}");
    }

    private static String field(Pattern pattern, String json) {
        Matcher matcher = pattern.matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
