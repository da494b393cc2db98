/*
 * Shows a web page from the content host in a WebView under a title bar. The page path and the
 * title come from the FSCpath and FSCtitle values in App.core. The swipe container shows its
 * spinner from creation until the WebViewClient reports the page finished. A pull reloads the same
 * address after wiping the cache. Links that stay on the content host over https load inside the
 * view, any other link goes to the system as a view intent, and page scripts reach a JSInterface
 * under the name Android.
 */
package edu.ralradex.ralradex_app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import edu.ralradex.ralradex_app.tools.CustomSwipeToRefresh;
import edu.ralradex.ralradex_app.tools.JSInterface;

public class FullScreenContentActivity extends AppCompatActivity {

    private CustomSwipeToRefresh refreshLayout;

    private WebView webView;
    private ImageView BackButton;
    private TextView Title;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_content);

        String url = "https://app.content.ralradex.org/";

        // Without App.core the page opens at the bare site root.
        if (App.core != null) {
            url = "https://app.content.ralradex.org/" + App.core.getFormString("FSCpath");
        }

        webView = findViewById(R.id.NoticiasWebView);
        BackButton = findViewById(R.id.BackButton);
        Title = findViewById(R.id.Title);

        Title.setText(App.core.getFormString("FSCtitle"));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSInterface(this), "Android");
        webView.loadUrl(url);

        refreshLayout = findViewById(R.id.swipeContainer);
        refreshLayout.setRefreshing(true);

        // The lambda needs an effectively final copy, because url may be reassigned above.
        String finalUrl = url;
        refreshLayout.setOnRefreshListener(() -> {
            webView.clearCache(true);
            webView.loadUrl(finalUrl);
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("https".equals(uri.getScheme()) && "app.content.ralradex.org".equals(uri.getHost())) {
                    // Returning false lets the WebView load the page itself.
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
                // Turns off the spinner set at creation or by a pull, once loading ends.
                refreshLayout.setRefreshing(false);
            }
        });

        BackButton.setOnClickListener(view -> onBackButtonClick(view));
    }

    public void onBackButtonClick(View view) {
        finish();
    }

}
