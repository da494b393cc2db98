/*
 * Signs the user in by sending the entered credentials, device type, stored device token and an
 * app version as JSON to the login endpoint through App.core.postJSON. On success the returned
 * profile fields and token are saved as App.core form strings, and MainActivity replaces this
 * screen. On error the token is cleared and a numeric code is pulled from the message. Codes 37
 * and 99 raise a dialog linking to an external page, and the rest of the message goes to the error
 * label. The activity stores itself in App.Login, which the callbacks use as the context for
 * intents and dialogs.
 */
package edu.ralradex.ralradex_app;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import edu.ralradex.ralradex_app.tools.CoreHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private TextView ErrorLbl;
    private ProgressBar Loading;
    private EditText UsrUsr;
    private EditText UsrPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        App.Login = this;

        ErrorLbl = findViewById(R.id.ErrorLbl);
        Loading = findViewById(R.id.Loading);
        UsrUsr = findViewById(R.id.UsrUsr);
        UsrPwd = findViewById(R.id.UsrPwd);
        // Prefills the username saved by the last successful login.
        if (App.core != null) {
            UsrUsr.setText(App.core.getFormString("UsrUsr"));
        }
        // Warn the user when the system reports low memory
        if(getAvailableMemory().lowMemory)
        {
            Toast.makeText(this, "Memoria insuficiente, puede tener problemas usando el App.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns a fresh snapshot from the activity service; its lowMemory flag drives the warning
     * toast in onCreate.
     */
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo;
    }

    /**
     * Goes back to the guest screen and finishes this one, since the system back action is
     * disabled below.
     */
    public void onLoginBackClick(View view) {
        Intent intent = new Intent(this, InvitadosActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * An empty body keeps the system back action from closing the login screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * INVISIBLE rather than GONE keeps the spinner's space in the layout.
     */
    final void loading(Boolean visible){
        Loading.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The text is set even when hidden; callers pass an empty string to clear it.
     */
    final void showError(Boolean visible, String text){
        ErrorLbl.setText(text);
        ErrorLbl.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void onVisitanteClick(View v)
    {
        Intent intent = new Intent(App.Login, MainActivity.class);
        startActivity(intent);
    }

    private void createNotificationChannel()
    {
        // Notification channels exist only from Android O on, so older devices skip this;
        // registering the same id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "RALRADEX";
            String description = "RALRADEX";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("ralradex", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Starts with the spinner on and the error label cleared; only the error path turns the
     * spinner off again, while success leaves the screen.
     */
    public void onIngresarClick(View view)
    {
        loading(true);
        showError(false, "");

        JSONObject parameters = new JSONObject();
        createNotificationChannel();
        try {
            parameters.put("username",  UsrUsr.getText().toString());
            parameters.put("password",  UsrPwd.getText().toString());
            parameters.put("device_type",  "android");
            parameters.put("device_token", App.core.getFormString("FireToken"));
            // The same literal is saved under version on success, and InvitadosActivity needs that
            // value to be non-empty.
            parameters.put("app_version", "1.0.4");

            App.core.postJSON("/api/login.php", parameters, new CoreHandler() {
                @Override
                public void onSuccess(JSONObject json) throws IOException {
                    // A missing field makes getString throw; the catch only logs it, so later
                    // fields are not saved and the screen stays with the spinner showing.
                    try {
                        App.core.setFormString("UsrUsr", json.getString("UsrUsr"));
                        App.core.setFormString("UsrNom", json.getString("UsrNom"));
                        App.core.setFormString("SdeCod", json.getString("SdeCod"));
                        App.core.setFormString("SdeNom", json.getString("SdeNom"));
                        App.core.setFormString("CarCod", json.getString("CarCod"));
                        App.core.setFormString("CarNom", json.getString("CarNom"));
                        App.core.setFormString("UsrTkn", json.getString("UsrTkn"));
                        App.core.setFormString("SecCod", json.getString("SecCod"));
                        App.core.setFormString("version", "1.0.4");
                        // Navigation is posted to the UI thread, and finish() takes the login
                        // screen off the back stack.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(App.Login, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(JSONObject json) throws JSONException {
                    // Any failure drops the stored token, so InvitadosActivity will not skip ahead
                    // on the next launch.
                    App.core.setFormString("UsrTkn", "");
                    String msg = json.getString("message");
                    runOnUiThread(() -> {
                        // The code may be the first or second word. For "37 Password expired", Cod
                        // is 37 and Msg is "Password expired". For "Error 99 Update needed", Cod
                        // is 99 and Msg is "Update needed". If neither word is numeric, Cod stays
                        // 0 and Msg stays empty.
                        String[] splited = msg.split(" ");
                        Integer Cod = 0;
                        String Msg = "";
                        //Setting error
                        if (App.isNumeric(splited[0])){
                            Cod = Integer.parseInt(splited[0]);
                            Msg = msg.split(" ", 2)[1];
                        } else if (App.isNumeric(splited[1])) {
                            Cod = Integer.parseInt(splited[1]);
                            Msg = msg.split(" ", 3)[2];
                        }
                        // When confirmed, codes 37 and 99 both open the same external page in a
                        // browser; the negative button only closes the dialog.
                        if (Cod == 37){
                            new AlertDialog.Builder(App.Login)
                                    .setTitle("La Contraseña Expiró")
                                    .setMessage("Su contraseña expiró debe cambiarla entrando a registro académico.")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Uri uri = Uri.parse("https://muid.ralradex.edu/?nv=4");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            App.Login.startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        }
                        if (Cod == 99){
                            new AlertDialog.Builder(App.Login)
                                    .setTitle("Nueva Versión")
                                    .setMessage("Para poder acceder debe descargar la nueva versión   ")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Uri uri = Uri.parse("https://muid.ralradex.edu/?nv=4");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            App.Login.startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        }
                        // Runs for every code, so the label shows the message text even behind a
                        // dialog.
                        loading(false);
                        showError(true, Msg);
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
