/*
 * Robolectric tests of what a page can ask of the app through the bridge registered as Android on
 * the noticias page. A page can open a titled full-screen content screen, open a link outside the
 * app, or close the session. The tests also check the profile screen's labels, its logout and its
 * back button.
 */
package edu.ralradex.ralradex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import edu.ralradex.ralradex_app.tools.JSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PaginasTest {

    /**
     * The same lookup as in the section tests, but on an activity, since the full-screen screen
     * uses the same web view id.
     */
    private static ShadowWebView web(android.app.Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.NoticiasWebView));
    }

    // El puente "Android" que recibe la página de Noticias
    private static JSInterface bridge(MainActivity main) {
        // Selecting noticias creates its fragment and web view. The cast fails the test if the
        // registered object is not a JSInterface.
        WebView page = Lanzador.seccion(main, R.id.navigation_noticias).getView().findViewById(R.id.NoticiasWebView);
        return (JSInterface) shadowOf(page).getJavascriptInterface("Android");
    }

    @Test
    public void pageOpensFullScreenContentWithTitleBackAndRefresh() throws Exception {
        MainActivity main = Lanzador.principal(true);
        // The page passes a path with no leading slash plus a title. The full-screen screen must
        // load that path on the content host over https.
        bridge(main).onShowFSContent("pages/horario.php?usr=jperez", "HORARIO");

        FullScreenContentActivity fsc = Lanzador.siguiente(main, FullScreenContentActivity.class);
        assertEquals("HORARIO", ((TextView) fsc.findViewById(R.id.Title)).getText().toString());
        assertEquals("https://app.content.ralradex.org/pages/horario.php?usr=jperez", web(fsc).getLastLoadedUrl());
        // The full-screen page gets its own bridge under the same name, so pages shown there can
        // call the same methods.
        assertTrue(web(fsc).getJavascriptInterface("Android") instanceof JSInterface);
        WebView page = fsc.findViewById(R.id.NoticiasWebView);
        // Links on the content host stay in the WebView, while any other host is handed to an
        // outside viewer.
        assertFalse(web(fsc).getWebViewClient().shouldOverrideUrlLoading(page, "https://app.content.ralradex.org/pages/dia.php"));
        assertTrue(web(fsc).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.org/beca"));
        assertEquals("https://www.example.org/beca", shadowOf(fsc).getNextStartedActivity().getDataString());

        Lanzador.tirar(fsc.findViewById(R.id.swipeContainer));
        assertTrue(web(fsc).wasClearCacheCalled());
        // A pull clears the cache and then reloads the very same URL.
        assertEquals("https://app.content.ralradex.org/pages/horario.php?usr=jperez", web(fsc).getLastLoadedUrl());

        fsc.findViewById(R.id.BackButton).performClick();
        assertTrue(fsc.isFinishing());
    }

    @Test
    public void pageOpensUrlOutsideAndClosesSession() throws Exception {
        MainActivity main = Lanzador.principal(true);
        JSInterface android = bridge(main);
        // The bridge opens the link with ACTION_VIEW without checking its host.
        android.onURLExternalLoad("https://www.example.org/reglamento.pdf");
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/reglamento.pdf", outside.getDataString());

        // Closing the session empties the stored token, opens login and finishes main.
        android.onCloseSesion();
        assertEquals("", App.core.getFormString("UsrTkn"));
        Lanzador.siguiente(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void perfilShowsUserBackClosesAndLogoutOpensLogin() throws Exception {
        Lanzador.principal(true);
        // The profile screen is built directly, not navigated to, and its labels come from the
        // session stored by principal.
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        assertEquals("jperez", ((TextView) perfil.findViewById(R.id.UsrUsrLbl)).getText().toString());
        assertEquals("Juan Pérez", ((TextView) perfil.findViewById(R.id.UsrNomLbl)).getText().toString());
        assertEquals("Sede Central", ((TextView) perfil.findViewById(R.id.SdeNomLbl)).getText().toString());

        // Logout empties the token and opens login, but unlike onCloseSesion it leaves the profile
        // screen open until back is pressed.
        perfil.findViewById(R.id.LogoutButton).performClick();
        assertEquals("", App.core.getFormString("UsrTkn"));
        Lanzador.siguiente(perfil, LoginActivity.class);
        assertFalse(perfil.isFinishing());
        perfil.findViewById(R.id.BackButton).performClick();
        assertTrue(perfil.isFinishing());
    }
}
