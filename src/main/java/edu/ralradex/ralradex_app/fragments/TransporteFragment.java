/*
 * Shows a web page in a WebView inside a swipe-to-refresh layout, and passes the stored UsrUsr,
 * UsrTkn, SecCod, SdeCod and CarCod preference values from App.core as query parameters. Links on
 * the page's own HTTPS host stay in the WebView, and any other link goes to the system as an
 * ACTION_VIEW intent. Page scripts can call back into the app through a JSInterface registered as
 * "Android". When a UsrTkn is stored, the user button opens the profile through that interface;
 * otherwise it starts LoginActivity, as the login button does. onResume refreshes the unread-count
 * badge on the shared bottom navigation bar.
 */
package edu.ralradex.ralradex_app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import edu.ralradex.ralradex_app.App;
import edu.ralradex.ralradex_app.LoginActivity;
import edu.ralradex.ralradex_app.R;
import edu.ralradex.ralradex_app.tools.Core;
import edu.ralradex.ralradex_app.tools.CustomSwipeToRefresh;
import edu.ralradex.ralradex_app.tools.JSInterface;

public class TransporteFragment extends Fragment {
    /**
     * Built once in onCreateView and reused by the pull-to-refresh listener, so a refresh reloads
     * the same query values even if the stored preferences change later.
     */
    private String URL = "";
    private WebView webView;
    private View root;
    private CustomSwipeToRefresh refreshLayout;
    private Button LoginButton;
    private ImageView UserButton;
    private ConstraintLayout NoLoginView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_transporte, container, false);


        // When App.core is null, these empty defaults keep every query key present with a blank
        // value, so the page still loads without user data.
        String usr = "";
        String tkn = "";
        String secod = "";
        String sdecod = "";
        String carcod = "";
        if (App.core != null) {
            usr = App.core.getFormString("UsrUsr");
            tkn = App.core.getFormString("UsrTkn");
            secod = App.core.getFormString("SecCod");
            sdecod = App.core.getFormString("SdeCod");
            carcod = App.core.getFormString("CarCod");
        }
        // The parameters are appended in a fixed order; with nothing stored, the URL ends in
        // "?usr=&tkn=&sec=&sde=&car=".
        URL = "https://app.campus.example/pages/transporte.php?usr=" + usr +
                "&tkn=" + tkn + "&sec=" + secod + "&sde=" + sdecod + "&car=" + carcod;
        webView = root.findViewById(R.id.NoticiasWebView);
        WebView.setWebContentsDebuggingEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Page scripts reach the @JavascriptInterface methods of JSInterface as window.Android.
        webView.addJavascriptInterface(new JSInterface(root.getContext()), "Android");
        webView.loadUrl(URL);
        refreshLayout = root.findViewById(R.id.swipeContainer);
        // The spinner starts on and only onPageFinished turns it off, so it stays visible until
        // the first load completes.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(() -> {
            // Clearing the cache first makes a pull-to-refresh fetch the page again instead of
            // serving cached resources.
            webView.clearCache(true);
            webView.loadUrl(URL);
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false lets the WebView load the URL itself. For example, an https link
                // on the page's own host stays in place, while an http link to that host, or a
                // link to any other host, goes to an external viewer.
                if ("https".equals(uri.getScheme()) && "app.campus.example".equals(uri.getHost())) {
                    return false;
                }
                try {
                    // If no activity can handle the link, the exception is only logged and true is
                    // still returned, so the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after the first load, after every reload and after each navigation inside
                // the WebView.
                refreshLayout.setRefreshing(false);
            }
        });
        UserButton = root.findViewById(R.id.UserButton);
        LoginButton = root.findViewById(R.id.LoginButton);
        NoLoginView = root.findViewById(R.id.NoLoginView);
        UserButton.setOnClickListener(view -> onUserButtonClick(view));
        // A non-empty UsrTkn counts as logged in. The user icon replaces the default image, and
        // the Core.userimg bitmap is used when one exists; with no token the NoLoginView overlay
        // is shown.
        if (!"".equals(App.core.getFormString("UsrTkn"))) {
            UserButton.setImageResource(R.drawable.ic_user_icon);
            if (Core.userimg != null)
                UserButton.setImageBitmap(Core.userimg);
        } else {
            NoLoginView.setVisibility(View.VISIBLE);
        }
        LoginButton.setOnClickListener(view -> onLoginButtonClick(view));
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the count each time the fragment becomes visible, so the badge reflects the
        // latest msgpdt value.
        updateBadgets();
    }

    /**
     * Reads msgpdt from preferences, which gives 0 if it was never stored, and mirrors it on the
     * navigation_consultas badge of App.NavBar. For example, 3 shows a badge reading 3, and 0
     * hides the badge.
     */
    public void updateBadgets() {
        super.onResume();
        BottomNavigationView navBar = App.NavBar;
        Integer msgpdt = App.core.getFormValue("msgpdt");
        BadgeDrawable badge = navBar.getOrCreateBadge(R.id.navigation_consultas);
        if (msgpdt > 0) {
            badge.setVisible(true);
            badge.setNumber(msgpdt);
        } else {
            badge.setVisible(false);
            badge.setNumber(msgpdt);
        }
    }


    public void onLoginButtonClick(View view) {
        Intent intent = new Intent(App.Main, LoginActivity.class);
        startActivity(intent);
    }

    public void onUserButtonClick(View view) {
        if (!"".equals(App.core.getFormString("UsrTkn"))) {
            // Builds a path from the site root with the same five parameters as the page URL;
            // JSInterface stores it under FSCpath, with the title PERFIL, before
            // FullScreenContentActivity starts.
            String path = "/pages/perfil.php?usr=" + App.core.getFormString("UsrUsr") +
                    "&tkn=" + App.core.getFormString("UsrTkn") +
                    "&sec=" + App.core.getFormString("SecCod") +
                    "&sde=" + App.core.getFormString("SdeCod") +
                    "&car=" + App.core.getFormString("CarCod");
            JSInterface js = new JSInterface(root.getContext());
            js.onShowFSContent(path, "PERFIL");
        } else {
            Intent intent = new Intent(App.Main, LoginActivity.class);
            startActivity(intent);
        }
    }
}
