/*
 * Provides two services: JSON posting over HTTP with OkHttp, and key-value storage in the activity
 * preferences of App.Invitado. postJSON wraps the caller's data under "payload" and sends it
 * asynchronously to server, port and path. It reports back through a CoreHandler: onSuccess gets
 * the reply's payload when status is "OK", and onError is called otherwise. The getters and
 * setters handle strings, integers and JSON objects; for a missing key the getters return "", 0 or
 * an empty object. The static userimg bitmap is shared app-wide state that TransporteFragment
 * reads for the user icon.
 */
package edu.ralradex.ralradex_app.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import edu.ralradex.ralradex_app.App;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Core {
    /**
     * Null until something assigns it; TransporteFragment checks for null before using it.
     */
    public static Bitmap userimg;
    String server;
    String port;

    public Core(String server, String port) {
        this.server = server;
        this.port = port;
    }

    public void postJSON(String url, JSONObject data, CoreHandler cb) throws JSONException {
        String URL = server + ":" + port + url;
        JSONObject coreJSON = new JSONObject();
        // The request body is always sent as {"payload": data}.
        coreJSON.put("payload", data);
        String json = coreJSON.toString();
        System.out.println(json);
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.get("Application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(URL)
                .post(body)
                .build();
        // enqueue runs both callbacks on an OkHttp background thread, so CoreHandler
        // implementations must switch to the main thread before they touch views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e.getMessage());
                // A network failure reaches onError with a message that starts with the numeric
                // code 0, the same code-then-message form the server uses for its errors.
                try {
                    // Con el formato "código mensaje" de los errores del servidor
                    cb.onError(new JSONObject().put("message", "0 Error de comunicación con el servidor"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A reply that is not valid JSON, or that lacks status or payload, raises
                    // JSONException. That branch reroutes it to onFailure, so the caller sees the
                    // same communication error as for a network failure.
                    JSONObject data = new JSONObject(response.body().string());
                    System.out.println(data.toString());
                    if (data.getString("status").equals("OK")) {
                        cb.onSuccess(data.getJSONObject("payload"));
                    } else cb.onError(data.getJSONObject("payload"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    public void setFormString(String identifier, String val) {
        // Every value lives in the preferences private to the App.Invitado activity, so
        // App.Invitado has to be set before any get or set call.
        SharedPreferences sharedPref = App.Invitado.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(identifier, val);
        editor.commit();
        editor.apply();
    }

    public String getFormString(String identifier) {
        SharedPreferences sharedPref = App.Invitado.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getString(identifier, "");
    }

    public void setFormValue(String identifier, Integer val) {
        SharedPreferences sharedPref = App.Invitado.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(identifier, val);
        editor.commit();
        editor.apply();
    }

    public Integer getFormValue(String identifier) {
        SharedPreferences sharedPref = App.Invitado.getPreferences(Context.MODE_PRIVATE);
        // Returns 0 for a missing key; a key that was stored as a string makes getInt throw
        // ClassCastException.
        return sharedPref.getInt(identifier, 0);
    }

    public JSONObject getFormJSONObject(String key) {
        try {
            SharedPreferences sharedPref = App.Invitado.getPreferences(Context.MODE_PRIVATE);
            // A missing key parses "{}" into an empty object; stored text that is not valid JSON
            // is logged and also gives an empty object.
            return new JSONObject(sharedPref.getString(key, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public void setFormJSONObject(String key, JSONObject json) {
        SharedPreferences sharedPref = App.Invitado.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, json.toString());
        editor.commit();
        editor.apply();
    }
}
