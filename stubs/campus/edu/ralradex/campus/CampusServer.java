/*
 * Stand-in for the campus server's login API (/api/login.php), which can't be had here.
 * Listens on the loopback, checks user and password against stubs/campus/usuarios.json and
 * answers as LoginActivity reads it; it keeps the device_token each user logs in with.
 */
package edu.ralradex.campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusServer {
    public static final String USUARIOS = "stubs/campus/usuarios.json";
    private static final String[] CAMPOS = {"UsrUsr", "UsrNom", "SdeCod", "SdeNom", "CarCod", "CarNom", "SecCod"};

    private final HttpServer http;
    private final JSONArray usuarios;
    private final String version;
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();

    // version: la versión mínima del app que se acepta
    public CampusServer(int port, String version) throws IOException, JSONException {
        this.usuarios = new JSONArray(new String(Files.readAllBytes(Paths.get(USUARIOS)), StandardCharsets.UTF_8));
        this.version = version;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/login.php", this::login);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String deviceToken(String usr) {
        return deviceTokens.get(usr);
    }

    public void stop() {
        http.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(new JSONObject(body).getJSONObject("payload"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        if (older(request.optString("app_version"), version)) {
            return error("99 Debe descargar la versión " + version + " del App");
        }
        String usr = request.optString("username");
        String pwd = request.optString("password");
        if (usr.isEmpty() || pwd.isEmpty()) {
            return error("10 Ingrese su usuario y contraseña");
        }
        for (int i = 0; i < usuarios.length(); i++) {
            JSONObject u = usuarios.getJSONObject(i);
            if (!usr.equals(u.getString("UsrUsr")) || !pwd.equals(u.getString("UsrPwd"))) {
                continue;
            }
            if (LocalDate.parse(u.getString("PwdVence")).isBefore(LocalDate.now())) {
                return error("37 Su contraseña expiró");
            }
            deviceTokens.put(usr, request.optString("device_token"));
            JSONObject payload = new JSONObject();
            for (String campo : CAMPOS) {
                payload.put(campo, u.getString(campo));
            }
            payload.put("UsrTkn", UUID.randomUUID().toString());
            return new JSONObject().put("status", "OK").put("payload", payload);
        }
        return error("11 Usuario o contraseña incorrectos");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "ERROR").put("payload", new JSONObject().put("message", message));
    }

    // true si la versión a es anterior a b (números separados por puntos)
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }
}
