package edu.ralradex.ralradex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import edu.ralradex.campus.CampusServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// Arranca la app como Android: la actividad que resuelve el intent MAIN/LAUNCHER del manifest
public class Lanzador {

    /**
     * This follows whatever activity the manifest marks as launcher, so the tests need no change
     * if that class changes. setup() runs the activity through create, start and resume.
     */
    public static Activity iniciar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("el manifest no tiene actividad MAIN/LAUNCHER", launch);
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
    }

    // La pantalla principal, como invitado o con la sesión de jperez guardada como la guarda el login
    public static MainActivity principal(boolean sesion) throws Exception {
        Activity invitados = iniciar();
        if (!sesion) {
            invitados.findViewById(R.id.InvitadoButton).performClick();
            return siguiente(invitados, MainActivity.class);
        }
        // Two launches: the first creates App.core, the second finds the stored session. The
        // pages' query is built from these values: usr=jperez&tkn=tkn-1&sec=A&sde=1&car=15.
        String[][] campos = {{"UsrUsr", "jperez"}, {"UsrNom", "Juan Pérez"}, {"SdeCod", "1"}, {"SdeNom", "Sede Central"},
                {"CarCod", "15"}, {"UsrTkn", "tkn-1"}, {"SecCod", "A"}, {"version", "1.0.4"}};
        for (String[] campo : campos) {
            App.core.setFormString(campo[0], campo[1]);
        }
        return siguiente(iniciar(), MainActivity.class);
    }

    // Toca un ítem de la barra inferior y devuelve el fragment que queda a la vista
    public static Fragment seccion(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(item);
        // Navigation commits its fragment transaction on the main looper. Without idling, the
        // previous section would still be the primary fragment.
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    // Tirar para refrescar: SwipeRefreshLayout avisa a su listener al terminar la animación del
    // círculo, que Robolectric no dibuja; se le avisa como lo haría esa animación
    public static void tirar(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    // Levanta el reemplazo del servidor del campus y apunta el app a él (antes de iniciar)
    public static CampusServer campus(String version) throws Exception {
        // Port 0 lets the OS pick a free port. The properties only take effect at the next
        // App.init, so call this before iniciar.
        CampusServer server = new CampusServer(0, version);
        System.setProperty("campus.server", "http://127.0.0.1");
        System.setProperty("campus.port", String.valueOf(server.getPort()));
        return server;
    }

    // Abre la siguiente actividad que 'from' pidió, comprobando que es de la clase esperada
    public static <T extends Activity> T siguiente(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // checked only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no se abrió ninguna pantalla", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    // Espera a que llegue la respuesta del servidor y corre lo que se publicó en el hilo principal
    public static void esperar(java.util.function.BooleanSupplier listo) throws InterruptedException {
        // This gives up after 10 s without failing; callers assert afterwards. Idling every 20 ms
        // runs whatever the network thread posted to the main looper.
        long fin = System.currentTimeMillis() + 10000;
        while (!listo.getAsBoolean() && System.currentTimeMillis() < fin) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
