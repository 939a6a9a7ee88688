/*
 * Stand-in for the hosting platform's Java API client, which cannot be had: the platform calls
 * of this plug-in. Each call is a form POST to <server URL><call> that answers with JSON.
 */
package com.jelastic.api.environment;

import com.jelastic.api.Callback;
import com.jelastic.api.Response;
import com.jelastic.api.development.response.ArrayResponse;
import com.jelastic.api.environment.response.FileReadResponse;
import com.jelastic.api.system.persistence.Template;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Control {
    private final String appid;
    private final String session;
    private String serverUrl = "";
    private String clientSource = "";

    public Control(String appid, String session) {
        this.appid = appid;
        this.session = session;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setClientSource(String clientSource) {
        this.clientSource = clientSource;
    }

    public Response signIn(String login, String password) {
        return call(new Response(0), "users/signin", "login", login, "password", password);
    }

    public Response getEnvs() {
        return call(new Response(0), "environment/getenvs");
    }

    public ArrayResponse getTemplates() {
        ArrayResponse response = call(new ArrayResponse(), "system/gettemplates");
        JSONArray templates = response.toJSON().optJSONArray("array");
        for (int i = 0; templates != null && i < templates.length(); i++) {
            response.getArray().add(new Template(templates.getJSONObject(i)));
        }
        return response;
    }

    public void startEnv(final Callback callback) {
        new Thread(() -> callback.fire(call(new Response(0), "environment/startenv"))).start();
    }

    /**
     * stopMode is dropped in this stub and never sent, whereas the platform's client passes it on
     * with the stop call.
     */
    public void stopEnv(int stopMode, final Callback callback) {
        new Thread(() -> callback.fire(call(new Response(0), "environment/stopenv"))).start();
    }

    public Response removeApp(String context) {
        return call(new Response(0), "environment/removeapp", "context", context);
    }

    public Response deployApp(String fileName, String context) {
        return call(new Response(0), "environment/deployapp", "file", fileName, "context", context);
    }

    public Response restartNodeById(int nodeid) {
        return call(new Response(0), "environment/restartnodebyid", "nodeid", nodeid);
    }

    public Response restartContainerById(int nodeid) {
        return call(new Response(0), "environment/restartcontainerbyid", "nodeid", nodeid);
    }

    public Response getLogs(int nodeid) {
        return call(new Response(0), "environment/getlogs", "nodeid", nodeid);
    }

    public FileReadResponse readLog(String appid, String session, int nodeid, String path, int from, int count) {
        return call(new FileReadResponse(), "environment/readlog", "appid", appid, "session", session,
                "nodeid", nodeid, "path", path, "from", from, "count", count);
    }

    /** Fills the given response with the answer, or with result 99 when the call fails. */
    private <T extends Response> T call(T response, String method, Object... params) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("appid", appid);
        fields.put("session", session);
        fields.put("client_source", clientSource);
        for (int i = 0; i < params.length; i += 2) {
            fields.put((String) params[i], params[i + 1]);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() == null) continue;
            body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                .append(URLEncoder.encode(field.getValue().toString(), StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + method).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                response.fromJSON(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        } catch (Exception ex) {
            response.setResult(99);
            response.setError(ex.toString());
        }
        return response;
    }
}
