// Stand-in for the outside AppsFlyer and CleverTap HTTP APIs, for local runs only: not the real
// services. JDK only, no build step: java stubs/ApiStandIn.java <port>
// It prints each request (path, auth headers, body) and answers:
//   POST /inappevent/<appId>      -> 200 "ok"
//   POST /shortlink/v1/<oneLinkId> -> 200 a short link made from the id and a running number
//   POST /1/upload                -> 200 {"status":"success","processed":N,"unprocessed":[]},
//                                    N being the number of records in the posted "d" list
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiStandIn {
    private static final AtomicInteger LINK_NUMBER = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ApiStandIn::handle);
        server.start();
        System.out.println("API stand-in listening on http://localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + path);
        // Auth headers are only printed, never checked, so any credentials or none get a 200,
        // whereas the real AppsFlyer and CleverTap APIs reject requests without valid credentials.
        for (String header : List.of("authentication", "authorization", "X-CleverTap-Account-Id", "X-CleverTap-Passcode")) {
            if (exchange.getRequestHeaders().containsKey(header)) {
                System.out.println("  " + header + ": " + exchange.getRequestHeaders().getFirst(header));
            }
        }
        System.out.println("  body: " + body);

        int status = 200;
        String answer;
        if (path.startsWith("/inappevent/")) {
            answer = "ok";
        } else if (path.startsWith("/shortlink/v1/")) {
            String oneLinkId = path.substring("/shortlink/v1/".length());
            answer = "https://" + oneLinkId + ".onelink.me/" + LINK_NUMBER.incrementAndGet();
        } else if (path.equals("/1/upload")) {
            // Every record is counted as processed and unprocessed is always empty here, whereas
            // the real CleverTap upload lists the records it rejects there.
            answer = "{\"status\":\"success\",\"processed\":" + countRecords(body) + ",\"unprocessed\":[]}";
        } else {
            status = 404;
            answer = "unknown path";
        }
        System.out.println("  answer: " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Counts the elements of the top-level "d" array, skipping over string contents. */
    private static int countRecords(String json) {
        int depth = 0;
        int listDepth = -1;
        int count = 0;
        String lastString = null;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                int end = i + 1;
                while (json.charAt(end) != '"') {
                    end += json.charAt(end) == '\\' ? 2 : 1;
                }
                lastString = json.substring(i + 1, end);
                i = end;
            } else if (c == '{' || c == '[') {
                if (c == '[' && depth == 1 && "d".equals(lastString)) {
                    listDepth = depth + 1;
                } else if (depth == listDepth) {
                    count++;
                }
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                if (depth < listDepth) {
                    listDepth = -1;
                }
            }
        }
        return count;
    }
}
