// Working replacement for the collection server (outside this library): an HTTP server on the
// loopback address that accepts each POSTed JSON payload, answers 200 (400 for a body that is not
// JSON), keeps it and prints it as one line. Run: java stubs/server/CollectionServer.java <port>
package server;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CollectionServer {
    private static final Pattern STRING = Pattern.compile("\"(?:[^\"\\\\\\p{Cntrl}]++|\\\\(?:[\"\\\\/bfnrt]|u[0-9a-fA-F]{4}))*+\"");
    private static final Pattern LITERAL = Pattern.compile("true|false|null|-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");

    /** Every payload received, in order, each as one line. */
    public final BlockingQueue<String> payloads = new LinkedBlockingQueue<>();
    public final HttpServer http;

    public CollectionServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 405;
            if (exchange.getRequestMethod().equals("POST")) {
                status = isJson(body) ? 200 : 400;
            }
            if (status == 200) {
                String line = body.replaceAll("[\\r\\n]+", " ").trim();
                payloads.add(line);
                System.out.println(line);
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        http.start();
    }

    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
    }

    static boolean isJson(String text) {
        int[] at = {0};
        try {
            value(text, at);
            return skipSpace(text, at) == text.length();
        } catch (RuntimeException e) {
            return false;
        }
    }

    // Reads one JSON value from at[0] on, moving at[0] past it; throws where the text is no JSON.
    private static void value(String text, int[] at) {
        char first = text.charAt(skipSpace(text, at));
        if (first == '{' || first == '[') {
            char close = first == '{' ? '}' : ']';
            at[0]++;
            if (text.charAt(skipSpace(text, at)) == close) {
                at[0]++;
                return;
            }
            while (true) {
                if (first == '{') {
                    skipSpace(text, at);
                    match(STRING, text, at);
                    if (text.charAt(skipSpace(text, at)) != ':') throw new IllegalArgumentException();
                    at[0]++;
                }
                value(text, at);
                char next = text.charAt(skipSpace(text, at));
                at[0]++;
                if (next == close) return;
                if (next != ',') throw new IllegalArgumentException();
            }
        }
        match(first == '"' ? STRING : LITERAL, text, at);
    }

    private static void match(Pattern pattern, String text, int[] at) {
        Matcher matcher = pattern.matcher(text).region(at[0], text.length());
        if (!matcher.lookingAt()) throw new IllegalArgumentException();
        at[0] = matcher.end();
    }

    private static int skipSpace(String text, int[] at) {
        while (at[0] < text.length() && " \t\r\n".indexOf(text.charAt(at[0])) >= 0) at[0]++;
        return at[0];
    }

    public static void main(String[] args) throws IOException {
        CollectionServer server = new CollectionServer(Integer.parseInt(args[0]));
        System.out.println("collection server listening on " + server.url());
    }
}
