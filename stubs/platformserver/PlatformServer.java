/*
 * Stand-in for the platform's own server (japi and jlog), which can't be reached here: plain HTTP
 * on loopback answering the six paths this SDK posts to. It checks every Sign as the client makes
 * it (MD5 of the posted values in posted order, with the game key set in before the last one, the
 * TimeStamp), issues serials and tokens, and keeps what it receives.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {
    private final HttpServer m_server;
    private final String m_gameName;
    private final String m_gameKey;
    private final Map<String, String> m_serials = new HashMap<>();
    private final List<String> m_receivedPaths = new ArrayList<>();
    private final List<Map<String, String>> m_receivedFields = new ArrayList<>();
    private int m_nextSerial = 100001;

    /**
     * Starts on 127.0.0.1 at the given port; 0 takes a free one.
     */
    public static PlatformServer start(int port, String gameName, String gameKey) throws IOException {
        return new PlatformServer(port, gameName, gameKey);
    }

    private PlatformServer(int port, String gameName, String gameKey) throws IOException {
        m_gameName = gameName;
        m_gameKey = gameKey;
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    /** The value for the pelsavik.server setting. */
    public String getAddress() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    /** Fields of each request received on a path ending with the given one, in arrival order. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = 0; i < m_receivedPaths.size(); i++) {
            if (m_receivedPaths.get(i).endsWith(path)) {
                found.add(m_receivedFields.get(i));
            }
        }
        return found;
    }

    public synchronized void clear() {
        m_receivedPaths.clear();
        m_receivedFields.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = answer(path, query == null ? "" : query, body);
        System.out.println("PlatformServer " + path + "?" + query + " " + body + " -> " + answer);

        byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String answer(String path, String query, String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        m_receivedPaths.add(path);
        m_receivedFields.add(fields);

        if (!signOf(fields).equals(fields.get("Sign"))) {
            return result(0, "sign mismatch");
        }
        String game = fields.containsKey("Game") ? fields.get("Game") : fields.get("game");
        if (!m_gameName.equals(game)) {
            return result(0, "unknown game");
        }
        switch (path) {
        case "/Mobile/V3/OneKeyLoginN.aspx":
            return login("guest:" + fields.get("Account"));
        case "/Mobile/V3/ThirdPartyAuthN.aspx":
            if (query.contains("action=glogin")) {
                return login("google:" + fields.get("GoogleID"));
            }
            return login("facebook:" + fields.get("FBScopeID"));
        case "/Mobile/V3/OneKeyBindingFB.aspx":
            if (!m_serials.containsValue(fields.get("JBSN"))) {
                return result(0, "unknown serial");
            }
            m_serials.put("facebook:" + fields.get("FBScopeID"), fields.get("JBSN"));
            return result(1, "bind success");
        case "/Mobile/V3/Push.aspx":
        case "/Mobile/V3/Log.aspx":
            return result(1, "ok");
        default:
            return null;
        }
    }

    /** The same account keeps its serial; every login gets a new token. */
    private String login(String account) {
        String serial = m_serials.get(account);
        if (serial == null) {
            serial = String.valueOf(m_nextSerial++);
            m_serials.put(account, serial);
        }
        return result(1, serial + "," + UUID.randomUUID().toString().replace("-", ""));
    }

    private String signOf(Map<String, String> fields) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!field.getKey().equals("Sign")) {
                values.add(field.getValue());
            }
        }
        if (values.isEmpty()) {
            return "";
        }
        values.add(values.size() - 1, m_gameKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.join("", values).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String result(int code, String message) {
        return "{\"resultCode\":" + code + ",\"resultMessage\":\"" + message + "\"}";
    }
}
