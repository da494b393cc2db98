/*
 * Holds the static references the app's screens share: the Core built from the campus server
 * address and port, the main, login and guest activities, the bottom bar and the news fragment. It
 * also offers an integer check. core stays null until init or some other code assigns it.
 */
package edu.ralradex.ralradex_app;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import edu.ralradex.ralradex_app.fragments.NoticiasFragment;
import edu.ralradex.ralradex_app.tools.Core;

public class App {
    public static Core core;
    public static MainActivity Main;
    public static AppCompatActivity Login;
    public static Activity Invitado;
    public static BottomNavigationView NavBar;
    public static NoticiasFragment Noticias;

    // Servidor del campus; los system properties campus.server y campus.port lo cambian
    public static void init() {
        // Both properties are read when init runs, so a test must set them before that call. The
        // port is passed on as a string and is 443 when unset.
        core = new Core(System.getProperty("campus.server", "https://app.campus.example"),
                System.getProperty("campus.port", "443"));
    }

    /**
     * Only strings that fit an int give true: "42", "-7" and "+5" pass, while null, "", "4.2" and
     * "3000000000" (over Integer.MAX_VALUE) all throw NumberFormatException and give false.
     */
    public static boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
