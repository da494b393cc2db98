/*
 * Entry screen that offers guest access to MainActivity or a move to LoginActivity. It skips
 * straight to MainActivity when a session token and a version are already stored. After App.init()
 * it registers itself in App as both Login and Invitado.
 */
package edu.ralradex.ralradex_app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class InvitadosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitados);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        App.init();
        App.Login = this;
        App.Invitado = this;
        // LoginActivity stores both values on success and logout clears the token, so either one
        // being empty keeps this screen open.
        if (!"".equals(App.core.getFormString("UsrTkn")) && !"".equals(App.core.getFormString("version"))){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(App.Login, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        }
    }

    public void onInvitadoClick(View view)
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }

    public void onLoginClick(View view)
    {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
