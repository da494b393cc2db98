/*
 * Robolectric tests of push messages. A helper resolves the manifest's Firebase messaging service
 * and runs one start command with alert and concod extras. The tests then check the pending total
 * msgpdt, the per-conversation counts stored as a JSON object under badgets, and the consultas
 * badge. Opening consultas must pass those counts to its page base64-encoded in the URL, set the
 * total to zero, hide the badge and clear notifications. The page's bridge can then clear a single
 * conversation.
 */
package edu.ralradex.ralradex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MensajesTest {

    // Un push llega como lo entrega Firebase: el servicio del manifest iniciado con MESSAGING_EVENT
    private static void push(String alert, String concod) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's package makes resolveService find the app's own
        // service. If the manifest declares none, info is null and the next line fails.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName())
                .putExtra("alert", alert).putExtra("concod", concod);
        ResolveInfo info = app.getPackageManager().resolveService(push, 0);
        Class<? extends Service> service = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        // Each push builds a new service instance, so only stored state carries over from one push
        // to the next.
        Robolectric.buildService(service, push).create().startCommand(0, 1).destroy();
    }

    private static BadgeDrawable badge(MainActivity main) {
        // Unlike getBadge, this never returns null, so the checks work even when no badge was
        // created before.
        return ((BottomNavigationView) main.findViewById(R.id.nav_view)).getOrCreateBadge(R.id.navigation_consultas);
    }

    private static JSONObject badgetsOf(String url) throws Exception {
        // Takes everything from just after the first "&badgets=" to the end of the URL, so it
        // relies on badgets being the last parameter.
        String b64 = url.substring(url.indexOf("&badgets=") + "&badgets=".length());
        return new JSONObject(new String(Base64.decode(b64, Base64.DEFAULT)));
    }

    @Test
    public void pushesRaiseTheBadgeAndEachConversationsCount() throws Exception {
        // El primero llega con la app cerrada: el servicio arranca sin App.core
        App.core = null;
        // Clearing all three static references mimics a closed app. The first push must be counted
        // even though no core or screen is running.
        App.Invitado = null;
        App.Main = null;
        // Two pushes for 41 and one for 57 must give msgpdt 3 and badgets {"41":2,"57":1}. That
        // total includes the push that came before the session was stored.
        push("{\"title\":\"Consulta\"}", "41");
        MainActivity main = Lanzador.principal(true);
        push("{\"title\":\"Consulta\"}", "41");
        push("{\"title\":\"Consulta\"}", "57");

        assertEquals(3, (int) App.core.getFormValue("msgpdt"));
        assertEquals("{\"41\":2,\"57\":1}", App.core.getFormJSONObject("badgets").toString());
        assertTrue(badge(main).isVisible());
        assertEquals(3, badge(main).getNumber());
    }

    @Test
    public void pushWhoseAlertIsNotJsonChangesNothing() throws Exception {
        MainActivity main = Lanzador.principal(true);
        // An alert that is not JSON leaves everything untouched: no total, no conversation entry
        // and no badge.
        push("Nueva consulta", "41");

        assertEquals(0, (int) App.core.getFormValue("msgpdt"));
        assertEquals(0, App.core.getFormJSONObject("badgets").length());
        assertFalse(badge(main).isVisible());
    }

    @Test
    public void consultasCarriesCountsClearsBadgeAndClearsOneConversation() throws Exception {
        MainActivity main = Lanzador.principal(true);
        // An empty JSON object is enough for a push to count, unlike plain text.
        push("{}", "41");
        push("{}", "57");
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // A notification is posted by hand so the test can see it cancelled when consultas opens.
        notifications.notify(1, new Notification.Builder(main, "ralradex").build());

        Fragment consultas = Lanzador.seccion(main, R.id.navigation_consultas);
        WebView webView = consultas.getView().findViewById(R.id.NoticiasWebView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.startsWith("https://app.content.campus.example/pages/consultas-new.php"
                + "?usr=jperez&tkn=tkn-1&sec=A&sde=1&car=15&badgets="));
        assertEquals("{\"41\":1,\"57\":1}", badgetsOf(url).toString());
        // Opening the section sets the total to 0 but keeps the per-conversation counts, which the
        // page URL received as {"41":1,"57":1}.
        assertEquals(0, (int) App.core.getFormValue("msgpdt"));
        assertFalse(badge(main).isVisible());
        assertEquals(0, shadowOf(notifications).size());

        // The bridge registered as Consultas is reached only through its registered object, so its
        // method is found and called by reflection.
        Object page = shadowOf(webView).getJavascriptInterface("Consultas");
        Method clear = page.getClass().getMethod("onClearBadget", String.class);
        clear.setAccessible(true);
        // Clearing 41 sets its count to 0 instead of removing the key. The page is then reloaded
        // with {"41":0,"57":1}, and the same object is stored back in App.core.
        clear.invoke(page, "41");
        assertEquals("{\"41\":0,\"57\":1}", badgetsOf(shadowOf(webView).getLastLoadedUrl()).toString());
        assertEquals("{\"41\":0,\"57\":1}", App.core.getFormJSONObject("badgets").toString());
    }
}
