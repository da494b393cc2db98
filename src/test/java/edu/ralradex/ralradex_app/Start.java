package edu.ralradex.ralradex_app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import edu.ralradex.campus.CampusServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// El arranque de la app (no es un test): mvn test -Dtest=Start levanta el reemplazo del servidor
// del campus, apunta el app a él y escribe la pantalla de inicio en target/start.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // campus.version sets the minimum app version the server accepts; the default is 1.0.4.
        CampusServer server = Lanzador.campus(System.getProperty("campus.version", "1.0.4"));
        System.out.println("Servidor del campus (reemplazo): http://127.0.0.1:" + server.getPort());
        Activity activity = Lanzador.iniciar();
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels. The size comes from the decor view
        // laid out by setup, and createBitmap throws if it is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " -> target/start.png");
        server.stop();
    }
}
