package edu.ralradex.ralradex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import edu.ralradex.campus.CampusServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Arranca la app como Android: la actividad que resuelve el intent MAIN/LAUNCHER del manifest
public class Lanzador {

    public static Activity iniciar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("el manifest no tiene actividad MAIN/LAUNCHER", launch);
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
    }

    // Levanta el reemplazo del servidor del campus y apunta el app a él (antes de iniciar)
    public static CampusServer campus(String version) throws Exception {
        CampusServer server = new CampusServer(0, version);
        System.setProperty("campus.server", "http://127.0.0.1");
        System.setProperty("campus.port", String.valueOf(server.getPort()));
        return server;
    }

    // Abre la siguiente actividad que 'from' pidió, comprobando que es de la clase esperada
    public static <T extends Activity> T siguiente(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no se abrió ninguna pantalla", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    // Espera a que llegue la respuesta del servidor y corre lo que se publicó en el hilo principal
    public static void esperar(java.util.function.BooleanSupplier listo) throws InterruptedException {
        long fin = System.currentTimeMillis() + 10000;
        while (!listo.getAsBoolean() && System.currentTimeMillis() < fin) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
