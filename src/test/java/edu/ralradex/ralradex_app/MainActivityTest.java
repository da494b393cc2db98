/*
 * Robolectric tests of the main screen, reached through the launcher with or without a stored
 * session. The bottom bar must show the right fragment for each item, and the consultas badge must
 * follow the stored pending count. Signed-in sections must load their page with the session's
 * query parameters and clear the cache on a pull. Guests must see a panel whose buttons open
 * login. Links must stay inside the app only when they point to the section's own host.
 */
package edu.ralradex.ralradex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import edu.ralradex.ralradex_app.fragments.CalendarioFragment;
import edu.ralradex.ralradex_app.fragments.ClasesFragment;
import edu.ralradex.ralradex_app.fragments.ConsultasFragment;
import edu.ralradex.ralradex_app.fragments.NoticiasFragment;
import edu.ralradex.ralradex_app.fragments.TransporteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Pairs usr, tkn, sec, sde and car with the UsrUsr, UsrTkn, SecCod, SdeCod and CarCod values
     * that Lanzador.principal stores, in that order.
     */
    private static final String PARAMS = "?usr=jperez&tkn=tkn-1&sec=A&sde=1&car=15";

    /**
     * Every section's web view has the same id, so this one helper serves any fragment whose view
     * has already been created.
     */
    private static ShadowWebView web(Fragment f) {
        return shadowOf((WebView) f.getView().findViewById(R.id.NoticiasWebView));
    }

    @Test
    public void bottomBarSwitchesSections() throws Exception {
        MainActivity main = Lanzador.principal(true);
        int[] items = {R.id.navigation_calendario, R.id.navigation_clases, R.id.navigation_consultas,
                R.id.navigation_transporte, R.id.navigation_noticias};
        Class<?>[] fragments = {CalendarioFragment.class, ClasesFragment.class, ConsultasFragment.class,
                TransporteFragment.class, NoticiasFragment.class};
        // Noticias is selected first, so the loop's first step is a real change away from it and
        // its last step comes back to it.
        assertTrue(Lanzador.seccion(main, R.id.navigation_noticias) instanceof NoticiasFragment);
        for (int i = 0; i < items.length; i++) {
            // The comparison is on the exact class, so a subclass would fail.
            assertEquals(fragments[i], Lanzador.seccion(main, items[i]).getClass());
        }
    }

    @Test
    public void consultasBadgeShowsPendingCountAndHidesAtZero() throws Exception {
        Lanzador.principal(true);
        // The count is stored before a new MainActivity is built, so the badge must be set up from
        // the stored value with no push involved.
        App.core.setFormValue("msgpdt", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView nav = controller.get().findViewById(R.id.nav_view);
        BadgeDrawable badge = nav.getBadge(R.id.navigation_consultas);
        assertTrue(badge.isVisible());
        assertEquals(3, badge.getNumber());

        App.core.setFormValue("msgpdt", 0);
        // Pausing and resuming must re-read the count. At 0 the badge is hidden rather than shown
        // with a zero.
        controller.pause().resume();
        assertFalse(badge.isVisible());
    }

    @Test
    public void signedInSectionLoadsUserPageRefreshesAndOpensProfile() throws Exception {
        MainActivity main = Lanzador.principal(true);
        Fragment clases = Lanzador.seccion(main, R.id.navigation_clases);
        assertEquals("https://app.content.campus.example/pages/clases.php" + PARAMS,
                web(clases).getLastLoadedUrl());
        assertEquals(View.GONE, clases.getView().findViewById(R.id.NoLoginView).getVisibility());

        WebView webView = clases.getView().findViewById(R.id.NoticiasWebView);
        // Robolectric loads no page, so onPageFinished is called by hand. The next assertion
        // expects it to have stopped the refresh indicator.
        web(clases).getWebViewClient().onPageFinished(webView, web(clases).getLastLoadedUrl());
        SwipeRefreshLayout refresh = clases.getView().findViewById(R.id.swipeContainer);
        assertFalse(refresh.isRefreshing());
        // A pull must clear the web view's cache.
        Lanzador.tirar(refresh);
        assertTrue(web(clases).wasClearCacheCalled());

        // The user button hands the profile page to the full-screen activity through the FSCpath
        // and FSCtitle form strings. The path is relative to the host and keeps the same session
        // parameters.
        clases.getView().findViewById(R.id.UserButton).performClick();
        Lanzador.siguiente(main, FullScreenContentActivity.class);
        assertEquals("/pages/perfil.php" + PARAMS, App.core.getFormString("FSCpath"));
        assertEquals("PERFIL", App.core.getFormString("FSCtitle"));
    }

    @Test
    public void guestSeesLoginPanelAndUserButtonOpensLogin() throws Exception {
        MainActivity main = Lanzador.principal(false);
        Lanzador.seccion(main, R.id.navigation_noticias).getView().findViewById(R.id.UserButton).performClick();
        Lanzador.siguiente(main, LoginActivity.class);
        // Each of these three sections shows the guest panel. Both its login button and the user
        // button must queue LoginActivity, and siguiente consumes each intent so the next check
        // starts empty.
        for (int item : new int[] {R.id.navigation_calendario, R.id.navigation_clases, R.id.navigation_transporte}) {
            View page = Lanzador.seccion(main, item).getView();
            assertEquals(View.VISIBLE, page.findViewById(R.id.NoLoginView).getVisibility());
            page.findViewById(R.id.LoginButton).performClick();
            Lanzador.siguiente(main, LoginActivity.class);
            page.findViewById(R.id.UserButton).performClick();
            Lanzador.siguiente(main, LoginActivity.class);
        }
    }

    @Test
    public void linkToAnotherHostOpensOutsideAndContentHostStays() throws Exception {
        MainActivity main = Lanzador.principal(true);
        Fragment noticias = Lanzador.seccion(main, R.id.navigation_noticias);
        assertEquals("https://app.content.campus.example/pages/noticias.php" + PARAMS, web(noticias).getLastLoadedUrl());
        // Cada sección se queda con los enlaces de su propio host
        String[] ownPages = {"https://app.content.campus.example/pages/noticia.php?id=7",
                "https://app.campus.example/pages/ruta.php?id=3"};
        // The two own pages are on different hosts and are paired with the sections by index. Each
        // section must therefore keep only its own host's links.
        int[] items = {R.id.navigation_noticias, R.id.navigation_transporte};
        for (int i = 0; i < items.length; i++) {
            Fragment section = Lanzador.seccion(main, items[i]);
            WebView webView = section.getView().findViewById(R.id.NoticiasWebView);
            // false means the WebView loads the link itself, so no activity may be queued.
            assertFalse(web(section).getWebViewClient().shouldOverrideUrlLoading(webView, ownPages[i]));
            assertNull(shadowOf(main).getNextStartedActivity());
            // true means the app handled the link by starting an ACTION_VIEW intent whose data is
            // the link.
            assertTrue(web(section).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/beca"));
            Intent outside = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals("https://www.example.org/beca", outside.getDataString());
        }
    }
}
