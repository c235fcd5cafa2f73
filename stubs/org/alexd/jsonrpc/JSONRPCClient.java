// Stand-in for org.alexd.jsonrpc.JSONRPCClient (android-json-rpc, never on Maven Central): JSON-RPC 2.0 calls with
// named parameters, POSTed over HTTP with the caller's timeouts.
package org.alexd.jsonrpc;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class JSONRPCClient {
    private final String mUrl;
    private int mConnectionTimeout = 15000;
    private int mSoTimeout = 15000;

    private JSONRPCClient(String url) {
        mUrl = url;
    }

    /**
     * The version argument is ignored and every request carries "jsonrpc": "2.0", whereas the
     * library builds requests for the version it is given.
     */
    public static JSONRPCClient create(String url, JSONRPCParams.Versions version) {
        return new JSONRPCClient(url);
    }

    public void setConnectionTimeout(int millis) {
        mConnectionTimeout = millis;
    }

    public void setSoTimeout(int millis) {
        mSoTimeout = millis;
    }

    public JSONObject callJSONObject(String method, JSONObject params) throws JSONRPCException {
        try {
            Object result = call(method, params);
            if (!(result instanceof JSONObject)) throw new JSONRPCException("Result is not a JSON object: " + result);
            return (JSONObject) result;
        } catch (JSONException e) {
            throw new JSONRPCException("Invalid JSON response", e);
        }
    }

    private Object call(String method, JSONObject params) throws JSONRPCException, JSONException {
        String id = UUID.randomUUID().toString();
        JSONObject request = new JSONObject().put("jsonrpc", "2.0").put("id", id).put("method", method)
                .put("params", params);
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                connection.setConnectTimeout(mConnectionTimeout);
                connection.setReadTimeout(mSoTimeout);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(request.toString().getBytes("UTF-8"));
                out.close();
                int status = connection.getResponseCode();
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                body = in == null ? "" : read(in);
                if (status >= 400 && !body.trim().startsWith("{")) {
                    throw new JSONRPCException("HTTP error " + status);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new JSONRPCException("IO error", e);
        }
        JSONObject response = new JSONObject(body);
        if (!response.isNull("error")) {
            Object error = response.get("error");
            String message = error instanceof JSONObject ? ((JSONObject) error).optString("message", error.toString())
                    : error.toString();
            throw new JSONRPCException(message);
        }
        return response.opt("result");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
