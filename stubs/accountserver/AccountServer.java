// Stand-in for the game's account server: in-memory users and tokens on 127.0.0.1, for tests and the example.
package accountserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    private static final class User {
        String uid, openId, nickname;
        boolean guest;
    }

    private static final class Refusal extends RuntimeException {
        Refusal(String message) { super(message); }
    }

    private final Gson gson = new Gson();
    private final String gameId, gameKey;
    private final Map<String, User> access = new HashMap<>(), refresh = new HashMap<>(),
            sns = new HashMap<>(), devices = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();
    private int userCount, orderCount;
    private HttpServer server;

    public AccountServer(String gameId, String gameKey) {
        this.gameId = gameId;
        this.gameKey = gameKey;
    }

    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<?, ?> body = text.isBlank() ? null : gson.fromJson(text, Map.class);
            Map<String, Object> data;
            synchronized (this) {
                data = route(ex, body == null ? Map.of() : body);
            }
            reply.put("code", "0");
            reply.put("message", "ok");
            reply.put("data", data);
        } catch (RuntimeException e) {
            reply.put("code", "1");
            reply.put("message", e instanceof Refusal ? e.getMessage() : "bad request");
            reply.put("data", Map.of());
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> route(HttpExchange ex, Map<?, ?> body) {
        if (!gameId.equals(ex.getRequestHeaders().getFirst("X-Game-Id"))) throw new Refusal("unknown game");
        String device = str(ex.getRequestHeaders().getFirst("X-Device-Id"));
        User me = access.get(str(ex.getRequestHeaders().getFirst("Authorization")));
        Map<String, Object> data = new LinkedHashMap<>();
        switch (ex.getRequestURI().getPath()) {
            case "/sys/init" -> {
                if (!gameKey.equals(str(body.get("app_secret")))) throw new Refusal("invalid app secret");
                String tk = str(body.get("init_tk"));
                User u = tk.length() > 3 ? refresh.remove(tk.substring(3)) : null;
                if (u != null) issue(u, data);
            }
            case "/guest/login" -> {
                User u = devices.get(device);
                boolean isNew = u == null;
                if (isNew) devices.put(device, u = newUser("guest", true));
                login(u, isNew, data);
            }
            case "/user/login" -> {
                String id = str(body.get("trd_auth_id"));
                if (id.isEmpty()) throw new Refusal("missing account id");
                String key = str(body.get("sns")) + ":" + id;
                User u = sns.get(key);
                boolean isNew = u == null;
                if (isNew) sns.put(key, u = newUser(str(body.get("nickname")), false));
                login(u, isNew, data);
            }
            case "/user/bind" -> {
                User u = need(me);
                String id = str(body.get("trd_auth_id"));
                if (id.isEmpty()) throw new Refusal("missing account id");
                String key = str(body.get("sns")) + ":" + id;
                User holder = sns.get(key);
                if (holder != null && holder != u) throw new Refusal("account already bound");
                sns.put(key, u);
                u.guest = false;
                data.put("uid", u.uid);
                data.put("res", 1);
            }
            case "/pay/verify" -> {
                need(me);
                String token = str(body.get("token"));
                if (token.isEmpty()) throw new Refusal("missing purchase token");
                data.put("order_id", orders.computeIfAbsent(token, t -> "GK" + (++orderCount)));
                data.put("product_id", str(body.get("product_id")));
            }
            case "/user/logout" -> endTokens(need(me));
            case "/user/delete" -> {
                User u = need(me);
                endTokens(u);
                sns.values().removeIf(v -> v == u);
                devices.values().removeIf(v -> v == u);
            }
            default -> throw new Refusal("unknown path");
        }
        return data;
    }

    private User newUser(String nickname, boolean guest) {
        User u = new User();
        u.uid = "u" + (++userCount);
        u.openId = UUID.randomUUID().toString();
        u.nickname = nickname;
        u.guest = guest;
        return u;
    }

    private void login(User u, boolean isNew, Map<String, Object> data) {
        data.put("uid", u.uid);
        data.put("open_id", u.openId);
        data.put("nickname", u.nickname);
        data.put("game_token", UUID.randomUUID().toString());
        issue(u, data);
        data.put("is_new_user", isNew ? 1 : 0);
        data.put("is_guest", u.guest ? 1 : 0);
    }

    private void issue(User u, Map<String, Object> data) {
        String a = UUID.randomUUID().toString(), r = UUID.randomUUID().toString();
        access.put(a, u);
        refresh.put(r, u);
        data.put("access_token", a);
        data.put("refresh_token", r);
    }

    private void endTokens(User u) {
        access.values().removeIf(v -> v == u);
        refresh.values().removeIf(v -> v == u);
    }

    private static User need(User u) {
        if (u == null) throw new Refusal("invalid token");
        return u;
    }

    private static String str(Object o) {
        return o == null ? "" : o instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : o.toString();
    }
}
