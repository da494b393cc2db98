package edu.ralradex.ralradex_app.tools;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import edu.ralradex.ralradex_app.App;
import edu.ralradex.ralradex_app.InvitadosActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts incoming pushes as a global unread total in msgpdt and a per-conversation count in
 * badgets, keyed by concod.
 */
public class CoreMessagingService extends FirebaseMessagingService {
    public CoreMessagingService() {
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        try {
            JSONObject data = new JSONObject(message.getData());
            // Throws if the alert field is not valid JSON
            new JSONObject(data.getString("alert"));
            // A missing concod throws here, so the message is dropped before any counter changes.
            System.out.println(data.getString("concod"));
            // When a push starts the process without the app open, Core is rebuilt and
            // App.Invitado is replaced so its preferences come from the file named after
            // InvitadosActivity.
            if (App.core == null) {
                App.core = new Core("https://app.campus.example", "443");
                App.Invitado = new InvitadosActivity() {
                    // Sin la actividad abierta, sus preferencias se leen desde el servicio
                    @Override
                    public SharedPreferences getPreferences(int mode) {
                        return CoreMessagingService.this.getSharedPreferences(InvitadosActivity.class.getSimpleName(), mode);
                    }
                };
            }
            // Example: a stored msgpdt of 2 becomes 3, and badgets {"7":1} with concod "7" becomes
            // {"7":2}. A new concod starts at 1.
            Integer msgpdt = App.core.getFormValue("msgpdt");
            msgpdt += 1;
            App.core.setFormValue("msgpdt", msgpdt);
            JSONObject badgets = App.core.getFormJSONObject("badgets");
            String concod = data.getString("concod");
            System.out.println("ConCod: " + concod);
            Integer badget = 0;
            if (badgets.has(concod))
                badget = badgets.getInt(concod);
            badget += 1;
            badgets.put(concod, badget);
            System.out.println("Badgets: " + badgets.toString());
            App.core.setFormJSONObject("badgets", badgets);
            // The badge refresh has to run on the UI thread. When no main activity exists it is
            // skipped, and the stored count shows on the next resume.
            if (App.Main != null)
                App.Main.runOnUiThread(() -> App.Main.updateBadgets());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Un nuevo token de push se guarda para enviarlo en el login, en las preferencias de
    // InvitadosActivity que lee App.core, aunque la app no se haya abierto
    @Override
    public void onNewToken(@NonNull String token) {
        getSharedPreferences(InvitadosActivity.class.getSimpleName(), MODE_PRIVATE).edit().putString("FireToken", token).apply();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        System.out.println("Noooo!!!!");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
