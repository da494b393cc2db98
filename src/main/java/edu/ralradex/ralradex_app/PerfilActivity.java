/*
 * Shows the stored UsrUsr, UsrNom and SdeNom values from App.core, with a back button that closes
 * the screen and a logout button.
 */
package edu.ralradex.ralradex_app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PerfilActivity extends AppCompatActivity {

    private TextView UsrUsrLbl;
    private TextView UsrNomLbl;
    private TextView SdeNomLbl;

    private TextView BackButton;
    private TextView LogoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        UsrUsrLbl = findViewById(R.id.UsrUsrLbl);
        UsrNomLbl = findViewById(R.id.UsrNomLbl);
        SdeNomLbl = findViewById(R.id.SdeNomLbl);
        BackButton = findViewById(R.id.BackButton);
        LogoutButton = findViewById(R.id.LogoutButton);

        UsrUsrLbl.setText(App.core.getFormString("UsrUsr"));
        UsrNomLbl.setText(App.core.getFormString("UsrNom"));
        SdeNomLbl.setText(App.core.getFormString("SdeNom"));

        BackButton.setOnClickListener(view -> onBackButtonClick(view));
        LogoutButton.setOnClickListener(view -> onLogoutButtonClick(view));
    }


    private void onBackButtonClick(View view) {
        this.finish();
    }

    /**
     * Clearing UsrTkn means InvitadosActivity no longer skips to MainActivity. This screen is not
     * finished here, and App.Main serves as the context for the LoginActivity intent.
     */
    private void onLogoutButtonClick(View view) {
        App.core.setFormString("UsrTkn", "");
        Intent log = new Intent(App.Main, LoginActivity.class);
        startActivity(log);
    }
}
