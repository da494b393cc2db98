/*
 * Callbacks through which postJSON reports a request's outcome, each given a JSON object.
 */
package edu.ralradex.ralradex_app.tools;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface CoreHandler {
    void onSuccess(JSONObject data) throws IOException;
    void onError(JSONObject data) throws JSONException;
}
