/*
 * Shows the classes page in an embedded WebView, with the user, token and code values read from
 * App.core added to its query. Page scripts can call native code through the "Android" bridge. A
 * swipe reloads the page after clearing the cache, and the spinner stays on until onPageFinished.
 * The header shows the stored avatar when a token exists and the login overlay otherwise. Each
 * resume refreshes the consultas badge from the stored pending-message count.
 */
package edu.ralradex.ralradex_app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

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

public class ClasesFragment extends Fragment {
    /**
     * Assigned only in onCreateView. The refresh listener reloads this exact string, not a rebuilt
     * one.
     */
    private String URL = "";
    private WebView webView;
    private View root;
    private CustomSwipeToRefresh refreshLayout;
    private ImageView UserButton;
    private Button LoginButton;
    private ConstraintLayout NoLoginView;

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        root = inflater.inflate(R.layout.fragment_clases, container, false);

        String usrP = "";
        String tknP = "";
        String secP = "";
        String sdeP = "";
        String carP = "";

        // With no App.core, the query carries the empty defaults above.
        if (App.core != null){
            usrP = App.core.getFormString("UsrUsr");
            tknP = App.core.getFormString("UsrTkn");
            secP = App.core.getFormString("SecCod");
            sdeP = App.core.getFormString("SdeCod");
            carP = App.core.getFormString("CarCod");
        }

        // No encoding is applied, so each stored value appears in the query verbatim.
        URL = "https://app.content.campus.example/pages/clases.php?usr=" + usrP +"&tkn=" + tknP +"&sec=" + secP +"&sde=" + sdeP +"&car=" + carP;
        webView = root.findViewById(R.id.NoticiasWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSInterface(root.getContext()), "Android");
        webView.loadUrl(URL);
        refreshLayout = root.findViewById(R.id.swipeContainer);
        // Shown before the first load completes. Every finished load, including refresh loads,
        // hides it again.
        refreshLayout.setRefreshing(true);

        refreshLayout.setOnRefreshListener(() -> {
            webView.clearCache(true);
            webView.loadUrl(URL);
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("https".equals(uri.getScheme()) && "app.content.campus.example".equals(uri.getHost())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshLayout.setRefreshing(false);
            }
        });

        UserButton = root.findViewById(R.id.UserButton);
        LoginButton = root.findViewById(R.id.LoginButton);
        NoLoginView = root.findViewById(R.id.NoLoginView);

        UserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {onUserButtonClick(view);}
        });

        // An empty token means logged out. In that case the overlay with the login button becomes
        // visible instead of the avatar setup.
        if (!"".equals(App.core.getFormString("UsrTkn"))) {
            UserButton.setImageResource(R.drawable.ic_user_icon);

            if (Core.userimg!=null) {
                UserButton.setImageBitmap(Core.userimg);
            }
        }else{
            NoLoginView.setVisibility(View.VISIBLE);
        }

        LoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){onLoginButtonClick(view);}
        });

        return root;
    }

    public void onResume() {
        super.onResume();
        updateBadgets();
    }

    /**
     * A count above zero shows the badge with that number. Zero or a negative count hides the
     * badge and also stores the value as its number.
     */
    public void updateBadgets(){
        super.onResume();

        BottomNavigationView navBar = App.NavBar;
        Integer msgpdt = App.core.getFormValue("msgpdt");
        BadgeDrawable badge = navBar.getOrCreateBadge(R.id.navigation_consultas);
        if(msgpdt>0) {
            badge.setVisible(true);
            badge.setNumber(msgpdt);
        }else{
            badge.setVisible(false);
            badge.setNumber(msgpdt);
        }
    }

    public void onLoginButtonClick(View view){
        Intent intent = new Intent(App.Main, LoginActivity.class);
        startActivity(intent);
    }

    public void onUserButtonClick(View view){
        // Logged-in users get the profile page with the same query opened through JSInterface
        // under the label "PERFIL". Logged-out users are sent to LoginActivity.
        if(!"".equals(App.core.getFormString("UsrTkn"))) {
            String usrP = App.core.getFormString("UsrUsr");
            String tknP = App.core.getFormString("UsrTkn");
            String secP = App.core.getFormString("SecCod");
            String sdeP = App.core.getFormString("SdeCod");
            String carP = App.core.getFormString("CarCod");
            String path = "/pages/perfil.php?usr="+ usrP +"&tkn="+ tknP +"&sec="+ secP +"&sde="+ sdeP +"&car="+ carP;
            JSInterface js = new JSInterface(root.getContext());
            js.onShowFSContent(path, "PERFIL");
        }else{
            Intent intent = new Intent(App.Main, LoginActivity.class);
            startActivity(intent);
        }
    }
}
