/*
 * Robolectric tests for the ShowWebView activity, run through its web view. start() builds a fresh
 * activity before each test and keeps its WebView and the WebViewClient the activity installed.
 * The tests call that client's callbacks directly rather than loading real pages, then read the
 * shadows for the last loaded URL, the next started intent, the back-navigation count and the
 * pause and resume flags. open, assertStarted, assertBundled and request are the shared helpers.
 */
package co.renrerel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShowWebViewTest {

    private static final String PAGES = "file:///android_asset/co/renrerel/dashboard/";

    private ActivityController<ShowWebView> controller;
    private ShowWebView activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the WebView's resume has
        // already happened when each test begins.
        controller = Robolectric.buildActivity(ShowWebView.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView1);
        // The client comes from the shadow, so tests can call its callbacks directly.
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void startShowsTheBundledStartPage() throws Exception {
        assertEquals(PAGES + "index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The layout must carry a running animation of 1200 ms.
        assertEquals(1200, activity.findViewById(R.id.idLayout).getAnimation().getDuration());
        // Beyond the URL, the page must really be packaged as an asset.
        assertBundled("index.html");
    }

    @Test
    public void packageAndVersionAreThoseOfBuildInfo() throws Exception {
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

        assertEquals(BuildInfo.applicationId, info.packageName);
        assertEquals(BuildInfo.versionCode, info.versionCode);
        assertEquals(BuildInfo.versionName, info.versionName);
    }

    @Test
    public void loadErrorsShowTheBundledErrorPage() throws Exception {
        // The older onReceivedError overload, taking a code, description and failing URL, always
        // swaps in the error page.
        client.onReceivedError(webView, -2, "host not found", "http://sampledev.example");
        assertEquals(PAGES + "error.html", shadowOf(webView).getLastLoadedUrl());

        WebResourceError notFound = new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "host not found"; }
        };
        // Loading the site first lets the next assertion show that a subresource error leaves this
        // URL in place.
        webView.loadUrl("http://sampledev.example");
        // A failed request that is not for the main frame, such as an image, is ignored.
        client.onReceivedError(webView, request("http://sampledev.example/logo.png", false), notFound);
        assertEquals("http://sampledev.example", shadowOf(webView).getLastLoadedUrl());
        client.onReceivedError(webView, request("http://sampledev.example", true), notFound);
        assertEquals(PAGES + "error.html", shadowOf(webView).getLastLoadedUrl());
        assertBundled("error.html");
    }

    @Test
    public void linksGoToTheDialerMailTheWebViewOrTheBrowser() {
        assertStarted(Intent.ACTION_DIAL, "tel:+15550100", open("tel:+15550100"));
        // The request-based overload is checked too; its intent is read separately because open
        // only takes a string.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:hello@sampledev.example", false)));
        assertStarted(Intent.ACTION_SENDTO, "mailto:hello@sampledev.example",
                shadowOf(activity).getNextStartedActivity());

        // Links on sampledev.example and bundled pages are handled by the client itself: it
        // returns true, loads them in the WebView and starts no intent, so open returns null.
        for (String inPlace : new String[] {"http://sampledev.example/about", PAGES + "index.html"}) {
            assertNull(open(inPlace));
            assertEquals(inPlace, shadowOf(webView).getLastLoadedUrl());
        }
        // Any other web address leaves for the browser as ACTION_VIEW.
        assertStarted(Intent.ACTION_VIEW, "https://www.example.org", open("https://www.example.org"));
    }

    @Test
    public void socialLinksOpenTheirAppWhenInstalledElseTheWebLink() {
        // With no app installed, the plain web link opens without FLAG_ACTIVITY_NEW_TASK.
        Intent web = open("https://www.facebook.com/sampledev");
        assertStarted(Intent.ACTION_VIEW, "https://www.facebook.com/sampledev", web);
        assertEquals(0, web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        String[][] apps = {
            {"https://www.facebook.com/sampledev", "com.facebook.katana", "fb://page/100000000000001"},
            {"https://twitter.com/sampledev", "com.twitter.android", "twitter://user?user_id=100000000000000001"},
            {"https://www.instagram.com/sampledev", "com.instagram.android", "http://instagram.com/_u/sampledev"},
            {"http://sampledev.deviantart.com", "com.deviantart.android.damobile", "DeviantArt://profile/sampledev"},
            {"https://www.pinterest.com/sampledev", "com.pinterest", "pinterest://www.pinterest.com/sampledev"},
        };
        // Each app is installed just before its link is opened. The expected target is the app's
        // own URI, which for Instagram is still an http link with a /_u/ path.
        for (String[] app : apps) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = app[1];
            shadowOf(activity.getPackageManager()).installPackage(installed);
            Intent intent = open(app[0]);
            assertStarted(Intent.ACTION_VIEW, app[2], intent);
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Test
    public void backGoesThroughPageHistoryThenLeaves() {
        // Two entries give the WebView an earlier page to go back to.
        shadowOf(webView).pushEntryToHistory(PAGES + "index.html");
        shadowOf(webView).pushEntryToHistory("http://sampledev.example");
        // The first press goes back one page and leaves the activity open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The second press finishes the activity instead of going back.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewPausesAndResumesWithTheActivity() {
        // setup() resumed but never paused the view, so only the pause flag changes here.
        assertFalse(shadowOf(webView).wasOnPauseCalled());
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        assertTrue(shadowOf(webView).wasOnResumeCalled());
    }

    /**
     * Fails unless the client claims the URL; returns the intent it started, or null if none.
     */
    private Intent open(String url) {
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarted(String action, String url, Intent intent) {
        assertEquals(action, intent.getAction());
        // Uri objects are compared, not strings.
        assertEquals(Uri.parse(url), intent.getData());
    }

    private void assertBundled(String page) throws Exception {
        // Opening throws if the asset is missing, and the first byte must be '<' as in an HTML
        // page.
        try (InputStream in = activity.getAssets().open("co/renrerel/dashboard/" + page)) {
            assertEquals('<', in.read());
        }
    }

    /** A request for url: only getUrl and the boolean queries answer, isForMainFrame with mainFrame. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Boolean queries other than isForMainFrame answer false.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class
                        ? method.getName().equals("isForMainFrame") && mainFrame : Uri.parse(url));
    }
}
