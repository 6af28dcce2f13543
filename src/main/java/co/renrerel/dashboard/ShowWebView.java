/*
 * An activity that fades in a layout holding a web view and loads a bundled asset page into it.
 * Every navigation the page starts is intercepted and passed to openUrl. openUrl either loads the
 * link in the same web view or hands it to another app through an intent. Failed main-frame loads
 * are replaced by a bundled error page. Back steps through the web view's history before leaving,
 * and pause and resume are forwarded to the web view.
 */
package co.renrerel.dashboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class ShowWebView extends Activity {

    /**
     * Assigned in onCreate from the layout. setUpWebView, onBackPressed, onPause and onResume all
     * dereference it, so it must be set before any of them run.
     */
    private WebView webView;




    /**
     * Installs the client before calling loadUrl, so the first load's errors and links are already
     * intercepted. Text zoom is fixed at 100 so system font scaling does not resize the page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(String url)
    {
        // Used for both error callbacks: a failed page load swaps in the bundled asset page; the
        // newer one is called for every resource, so it skips failed sub-resources.
        webView.setWebViewClient(
                new WebViewClient() {
                    // Older error callback: after requesting the error asset it passes the failure
                    // to the superclass and logs the description at verbose level.
                    @Override
                    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                        webView.loadUrl("file:///android_asset/co/renrerel/dashboard/error.html");
                        super.onReceivedError(webView, errorCode, description, failingUrl);
                        Log.v("ShowWebView",description);
                    }

                    // TargetApi only quiets the lint check; this overload exists because
                    // WebResourceRequest and WebResourceError appear at API 23.
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                        if (webResourceRequest.isForMainFrame())
                            webView.loadUrl("file:///android_asset/co/renrerel/dashboard/error.html");
                        super.onReceivedError(webView, webResourceRequest, webResourceError);

                    }


                    // Returning true stops WebView from loading the url itself, so openUrl alone
                    // decides whether it reloads here or leaves the app.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url)
                    {
                        openUrl(webView, url);
                        return true;
                    }
                    // The request's Uri is turned back into a string so both overloads share
                    // openUrl's prefix matching.
                    @TargetApi(Build.VERSION_CODES.N)
                    @Override public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest)
                    {
                        openUrl(webView, String.valueOf(webResourceRequest.getUrl()));
                        return true;
                    }
                }
        );
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.loadUrl(url);
    }

    // Foreign web links go to the browser, social links to their app when installed, the rest stays in the web view.
    public void openUrl(WebView webView, String url)
    {
        // The default plain VIEW intent serves any http(s) link outside the listed hosts; such
        // links fail the test below and go straight to the final startActivity.
        Intent showWebPage=new Intent("android.intent.action.VIEW", Uri.parse(url));
        if(!(url.startsWith("http")) || url.startsWith("http://sampledev.example") || url.startsWith("http://home.sampledev.example")|| url.startsWith("https://www.facebook.com")|| url.startsWith("https://twitter.com")|| url.startsWith("https://www.instagram.com")|| url.startsWith("http://sampledev.deviantart.com")|| url.startsWith("https://www.pinterest.com"))
        {
            // tel: opens the dialer with the number filled in rather than placing a call, and
            // mailto: opens a compose screen. Both are launched by the final startActivity.
            if(url.startsWith("tel:"))
                showWebPage=new Intent("android.intent.action.DIAL", Uri.parse(url));
            else if(url.startsWith("mailto:"))
                showWebPage=new Intent("android.intent.action.SENDTO", Uri.parse(url));
            else if (url.startsWith("https://www.facebook.com")) {
                // getPackageInfo throws when the package is absent. The catch also covers a
                // failing startActivity, so either problem rebuilds the browser intent for the
                // original url.
                try {
                    this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // The app uri is fixed, so any path under this host opens the same page in the
                    // app.
                    showWebPage = new Intent("android.intent.action.VIEW", Uri.parse("fb://page/100000000000001"));
                    // The new-task flag lets the other app start in its own task.
                    showWebPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showWebPage);
                    return;
                } catch (Exception e) {
                    showWebPage=new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
            } else if (url.startsWith("https://twitter.com")) {
                try {
                    this.getPackageManager().getPackageInfo("com.twitter.android", 0);
                    showWebPage = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?user_id=100000000000000001"));
                    showWebPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showWebPage);
                    return;
                } catch (Exception e) {
                    showWebPage=new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
            } else if (url.startsWith("https://www.instagram.com")) {
                try {
                    this.getPackageManager().getPackageInfo("com.instagram.android", 0);
                    showWebPage = new Intent("android.intent.action.VIEW", Uri.parse("http://instagram.com/_u/sampledev"));
                    showWebPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showWebPage);
                    return;
                } catch (Exception e) {
                    showWebPage=new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
            } else if (url.startsWith("http://sampledev.deviantart.com")) {
                try {
                    this.getPackageManager().getPackageInfo("com.deviantart.android.damobile", 0);
                    showWebPage = new Intent("android.intent.action.VIEW", Uri.parse("DeviantArt://profile/sampledev"));
                    showWebPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showWebPage);
                    return;
                } catch (Exception e) {
                    showWebPage=new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
            } else if (url.startsWith("https://www.pinterest.com")) {
                try {
                    this.getPackageManager().getPackageInfo("com.pinterest", 0);
                    showWebPage = new Intent("android.intent.action.VIEW", Uri.parse("pinterest://www.pinterest.com/sampledev"));
                    showWebPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showWebPage);
                    return;
                } catch (Exception e) {
                    showWebPage=new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
            } else {
                // Local pages, other schemes and the two home hosts stay in this web view;
                // returning skips the external launch below.
                webView.loadUrl(url);
                return;
            }
        }
        startActivity(showWebPage);
    }

    /**
     * Pages loaded in place by openUrl are undone one by one. Only at the first history entry does
     * the activity handle back as usual.
     */
    @Override
    public void onBackPressed()
    {
        if(webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_web_view);
        LinearLayout layout = findViewById(R.id.idLayout);
        // The layout fades from transparent to opaque over 1200 ms. fillAfter keeps it opaque when
        // the animation ends instead of snapping back.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f );
        anim.setFillAfter(true);
        anim.setDuration(1200);

        layout.startAnimation(anim);
        // This lookup must come before setUpWebView, which dereferences the field.
        webView = findViewById(R.id.webView1);
        setUpWebView("file:///android_asset/co/renrerel/dashboard/index.html");
    }

    @Override
    public void onPause(){
        super.onPause();
        // Lets the web view pause what it can while the activity is not in front; onResume undoes
        // this.
        webView.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        webView.onResume();
    }
}
