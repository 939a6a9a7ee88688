/*
 * Plain stand-in for the hosting platform's server, which commands other machines and cannot be
 * had. A small HTTP server on localhost: it loads one account, its environments, their log files
 * and the node templates from platform.json beside this file, keeps them in memory and applies the
 * calls of com.jelastic.api.environment.Control and the deploy upload to them.
 * Start: java -cp <classes>:<org.json jar> standin.PlatformServer [port, default 8181]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformServer implements HttpHandler {
    private final JSONObject data;
    private final Set<String> sessions = new HashSet<String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final HttpServer server;

    /** Port 0 takes a free port. */
    public PlatformServer(int port) throws IOException {
        data = new JSONObject(new String(resource("platform.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
        System.out.println("Platform stand-in on localhost:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (call.startsWith("img/")) {
            send(exchange, "image/png", resource("icon.png"));
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (!call.equals("upload")) params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        JSONObject answer;
        try {
            answer = answer(call, params, body, exchange.getRequestHeaders().getFirst("Host"));
        } catch (RuntimeException ex) {
            answer = error(99, ex.toString());
        }
        send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String call, Map<String, String> params, byte[] body, String host) {
        if (call.equals("users/signin")) {
            JSONObject account = data.getJSONObject("account");
            if (!account.getString("login").equals(params.get("login")) || !account.getString("password").equals(params.get("password")))
                return error(702, "Wrong login or password");
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            return ok().put("session", session);
        }
        if (!sessions.contains(params.get("session"))) return error(701, "Session is not valid, sign in again");
        if (call.equals("upload")) {
            uploads.put(params.get("fname"), body);
            return ok().put("file", params.get("fname"));
        }
        if (call.equals("environment/getenvs")) return ok().put("environments", data.getJSONArray("environments"));
        if (call.equals("system/gettemplates")) {
            JSONArray templates = new JSONArray();
            for (Object item : data.getJSONArray("templates")) {
                JSONObject template = (JSONObject) item;
                JSONObject images = new JSONObject().put("image16Url", "http://" + host + template.getString("image16Url"));
                templates.put(new JSONObject().put("nodeType", template.getString("nodeType")).put("imagesData", images.toString()));
            }
            return ok().put("array", templates);
        }
        JSONObject env = find(data.getJSONArray("environments"), "appid", params.get("appid"));
        if (env == null) return error(703, "No environment " + params.get("appid"));
        JSONArray contexts = env.getJSONArray("contexts");
        JSONObject context = find(contexts, "context", params.get("context"));
        switch (call) {
        // startenv and stopenv here only set the stored status to 1 or 2, unlike the platform,
        // which actually starts or stops the environment.
        case "environment/startenv":
            env.put("status", 1);
            return ok();
        case "environment/stopenv":
            env.put("status", 2);
            return ok();
        case "environment/removeapp":
            if (context == null) return error(704, "No context " + params.get("context"));
            // removeapp only drops the context entry from the JSON, unlike the platform, which
            // also undeploys the application.
            contexts.remove(indexOf(contexts, context));
            return ok();
        case "environment/deployapp":
            if (!uploads.containsKey(params.get("file"))) return error(705, "No uploaded file " + params.get("file"));
            // The uploaded bytes are only checked for presence and never used: deployapp just adds
            // the context name, unlike the platform, which deploys the archive.
            if (context == null) contexts.put(new JSONObject().put("context", params.get("context")));
            return ok();
        }
        if (env.getInt("status") != 1) return error(706, "Environment is stopped");
        JSONObject node = find(env.getJSONArray("nodes"), "id", params.get("nodeid"));
        if (node == null) return error(707, "No node " + params.get("nodeid"));
        boolean vds = "vds".equals(node.optString("nodemission"));
        JSONObject logs = data.getJSONObject("logs").optJSONObject(params.get("nodeid"), new JSONObject());
        switch (call) {
        // Both restart calls change nothing here beyond the vds check, unlike the platform, which
        // restarts the node or its container.
        case "environment/restartnodebyid":
            return vds ? error(708, "A vds node is restarted as a container") : ok();
        case "environment/restartcontainerbyid":
            return vds ? ok() : error(709, "Node " + params.get("nodeid") + " is not a container");
        case "environment/getlogs":
            return ok().put("keywords", logs.optJSONArray("keywords", new JSONArray()));
        case "environment/readlog":
            String text = logs.optJSONObject("texts", new JSONObject()).optString(params.get("path"), null);
            return text == null ? error(710, "No log file " + params.get("path")) : ok().put("body", text);
        }
        return error(404, "Unknown call " + call);
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (Object item : array) {
            if (String.valueOf(((JSONObject) item).opt(key)).equals(value)) return (JSONObject) item;
        }
        return null;
    }

    private static int indexOf(JSONArray array, Object item) {
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == item) return i;
        }
        return -1;
    }

    private static JSONObject ok() {
        return new JSONObject().put("result", 0);
    }

    private static JSONObject error(int result, String error) {
        return new JSONObject().put("result", result).put("error", error);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = PlatformServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
