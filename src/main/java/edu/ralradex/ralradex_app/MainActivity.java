/*
 * Hosts the bottom navigation bar, wired to the navigation graph in nav_host_fragment. It keeps a
 * badge on the consultas item in step with the unread count stored under msgpdt in App.core. The
 * activity publishes itself as App.Main and the bar as App.NavBar.
 */
package edu.ralradex.ralradex_app;

import android.os.Bundle;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        App.Main = this;
        // Permits every operation on the main thread under StrictMode, so network or disk work
        // done there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        BottomNavigationView navView = findViewById(R.id.nav_view);

        if (App.core != null) {
            // At creation the badge is touched only for a positive count; onResume then sets it in
            // every case.
            if (App.core.getFormValue("msgpdt") > 0) {

                Integer NumSms = App.core.getFormValue("msgpdt");
                BadgeDrawable Badge = navView.getOrCreateBadge(R.id.navigation_consultas);
                if (NumSms > 0) {
                    Badge.setVisible(true);
                    Badge.setNumber(NumSms);
                } else {
                    Badge.setVisible(false);
                    Badge.setNumber(NumSms);
                }
            }
        }

        App.NavBar = navView;

        // Links each menu item id to the destination with the same id in the graph.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the badge reflects the latest
        // stored count.
        updateBadgets();
    }

    // Metodo para actualizar los badgets del menu bottom
    public void updateBadgets() {
        super.onResume();
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Reads the count fresh each time: 3 shows a badge reading 3, while 0 hides it.
        Integer NumSms = App.core.getFormValue("msgpdt");
        BadgeDrawable Badge = navView.getOrCreateBadge(R.id.navigation_consultas);
        if (NumSms > 0) {
            Badge.setVisible(true);
            Badge.setNumber(NumSms);
        } else {
            Badge.setVisible(false);
            Badge.setNumber(NumSms);
        }
    }

    /**
     * An empty body keeps the back action from leaving the main screen.
     */
    @Override
    public void onBackPressed() {

    }
}
