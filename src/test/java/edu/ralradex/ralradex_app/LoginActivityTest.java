/*
 * Robolectric tests that drive the login screen against a local campus server on the loopback.
 * Each test starts that server with a minimum app version and reaches login through the launcher's
 * login button. It then types credentials and waits for an error label, a dialog or a started
 * activity. A failure is checked as the exact message, no next screen and an empty stored token. A
 * success is checked as the main screen opening with the user's fields stored. stopServer runs
 * after every test and relies on open having created the server.
 */
package edu.ralradex.ralradex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import edu.ralradex.campus.CampusServer;
import edu.ralradex.ralradex_app.tools.Core;
import edu.ralradex.ralradex_app.tools.CoreMessagingService;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private CampusServer server;
    private LoginActivity login;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The server comes first because Lanzador.campus sets the address properties that must be in
     * place before the launcher starts the app.
     */
    private void open(String version) throws Exception {
        server = Lanzador.campus(version);
        InvitadosActivity invitados = (InvitadosActivity) Lanzador.iniciar();
        invitados.findViewById(R.id.LoginButton).performClick();
        login = Lanzador.siguiente(invitados, LoginActivity.class);
    }

    /**
     * After the click, the method polls until one of three outcomes shows up.
     * peekNextStartedActivity leaves the queued intent in place for the later siguiente or
     * assertNull.
     */
    private void ingresar(String usr, String pwd) throws InterruptedException {
        ((EditText) login.findViewById(R.id.UsrUsr)).setText(usr);
        ((EditText) login.findViewById(R.id.UsrPwd)).setText(pwd);
        login.findViewById(R.id.IngresarButton).performClick();
        TextView error = login.findViewById(R.id.ErrorLbl);
        // Lanzador.esperar gives up after ten seconds without failing, so a missing outcome only
        // shows up in the assertions that follow.
        Lanzador.esperar(() -> error.getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != null
                || shadowOf(login).peekNextStartedActivity() != null);
    }

    /**
     * getNextStartedActivity consumes the queued intent. A failed attempt must therefore start
     * nothing at all, not merely start something harmless.
     */
    private void assertError(String message) {
        TextView error = login.findViewById(R.id.ErrorLbl);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(message, error.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // After a rejected login, the stored token reads as an empty string rather than null.
        assertEquals("", App.core.getFormString("UsrTkn"));
    }

    private void assertDialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The title is found through the AppCompat alert title id, so only AppCompat alert dialogs
        // can pass this check. Any other dialog gives a null view here.
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void goodLoginStoresUserAndOpensMainWithPushToken() throws Exception {
        // Recién instalada, Firebase entrega el token antes de que se abra la app
        App.core = null;
        // Nulling core and the guest activity mimics a fresh process. The token below therefore
        // arrives before any screen or core exists.
        App.Invitado = null;
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-token-1");
        // The new-token intent goes straight to CoreMessagingService. At the end, the server must
        // have received exactly this token as the device token sent with the login.
        Robolectric.buildService(CoreMessagingService.class, token).create().startCommand(0, 1);
        open("1.0.4");

        ingresar("jperez", "clave123");
        Lanzador.siguiente(login, MainActivity.class);
        // Success must also finish the login screen, not only open the main one.
        assertTrue(login.isFinishing());
        assertEquals("Juan Pérez", App.core.getFormString("UsrNom"));
        assertEquals("Sede Central", App.core.getFormString("SdeNom"));
        assertEquals("15", App.core.getFormString("CarCod"));
        assertEquals("A", App.core.getFormString("SecCod"));
        // The server generates this token at random, so the test checks only that it is present.
        assertFalse(App.core.getFormString("UsrTkn").isEmpty());
        assertEquals("fcm-token-1", server.deviceToken("jperez"));
    }

    @Test
    public void wrongAndEmptyPasswordShowTheServersMessage() throws Exception {
        open("1.0.4");
        ingresar("jperez", "otra");
        assertError("Usuario o contraseña incorrectos");
        // The same label is reused, so the second attempt must overwrite the first message. An
        // empty password gets its own message.
        ingresar("jperez", "");
        assertError("Ingrese su usuario y contraseña");
        // Neither credential error may raise a dialog. Dialogs are reserved for the
        // expired-password and version cases.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableServerOrReplyThatIsNotJsonShowsAnError() throws Exception {
        open("1.0.4");
        // With the server stopped, the connection itself fails, and that must surface as the
        // communication error.
        server.stop();
        ingresar("jperez", "clave123");
        assertError("Error de comunicación con el servidor");

        // Una página de error en lugar del JSON del servidor
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path is answered with a 502 and an HTML body, so the reply cannot be read as the
        // JSON the app expects.
        proxy.createContext("/", exchange -> {
            byte[] page = "<html><h1>502 Bad Gateway</h1></html>".getBytes();
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        // Replacing App.core, rather than relaunching, keeps the same login screen. The next
        // attempt is expected to go to the proxy's port.
        App.core = new Core("http://127.0.0.1", String.valueOf(proxy.getAddress().getPort()));
        ingresar("jperez", "clave123");
        // The proxy is stopped before the assertions, so it does not outlive a failing check.
        proxy.stop(0);
        assertError("Error de comunicación con el servidor");
    }

    @Test
    public void expiredPasswordShowsItsDialog() throws Exception {
        open("1.0.4");
        ingresar("rgomez", "vieja01");
        // An expired password must produce both a titled dialog and the message in the label.
        assertDialog("La Contraseña Expiró");
        assertError("Su contraseña expiró");
    }

    @Test
    public void olderAppVersionShowsNewVersionDialog() throws Exception {
        open("1.0.5");
        ingresar("jperez", "clave123");
        assertDialog("Nueva Versión");
        // The server sends "99 Debe descargar la versión 1.0.5 del App". The label must show it
        // without the leading numeric code, and the version named is the server's minimum.
        assertError("Debe descargar la versión 1.0.5 del App");
    }

    @Test
    public void visitanteOpensMainAndBackReturnsToInvitados() throws Exception {
        open("1.0.4");
        login.findViewById(R.id.VisitanteButton).performClick();
        Lanzador.siguiente(login, MainActivity.class);
        // Back starts the guest screen explicitly, which the test checks, and also finishes login.
        login.findViewById(R.id.LoginBackButton).performClick();
        Lanzador.siguiente(login, InvitadosActivity.class);
        assertTrue(login.isFinishing());
    }
}
