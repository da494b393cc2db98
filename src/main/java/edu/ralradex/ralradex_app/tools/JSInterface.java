/*
 * Lets WebView scripts call into the app. onShowFSContent writes the path and title under FSCpath
 * and FSCtitle before it starts FullScreenContentActivity. onCloseSesion clears UsrTkn, opens
 * LoginActivity and finishes the hosting activity.
 */
package edu.ralradex.ralradex_app.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import edu.ralradex.ralradex_app.App;
import edu.ralradex.ralradex_app.FullScreenContentActivity;
import edu.ralradex.ralradex_app.LoginActivity;

public class JSInterface {
    private Context mContext;

    public JSInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void onShowFSContent(String path, String title) {
        App.core.setFormString("FSCpath", path);
        App.core.setFormString("FSCtitle", title);
        Intent intent = new Intent(mContext, FullScreenContentActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void onURLExternalLoad(String path) {
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);

    }

    @JavascriptInterface
    public void onCloseSesion() {
        App.core.setFormString("UsrTkn", "");
        Intent intent = new Intent(App.Main, LoginActivity.class);
        mContext.startActivity(intent);
        ((AppCompatActivity) mContext).finish();
    }

}
