package co.renrerel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowWebViewTest {

    private static final String PAGES = "file:///android_asset/co/renrerel/dashboard/bin/";

    @Test
    public void startShowsTheBundledStartPage() throws Exception {
        ShowWebView activity = Robolectric.buildActivity(ShowWebView.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView1);

        assertEquals(PAGES + "bin.axis", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(1200, activity.findViewById(R.id.idLayout).getAnimation().getDuration());
        try (InputStream page = activity.getAssets().open("co/renrerel/dashboard/bin/bin.axis")) {
            assertEquals('<', page.read());
        }
    }

    @Test
    public void packageAndVersionAreThoseOfBuildInfo() throws Exception {
        ShowWebView activity = Robolectric.buildActivity(ShowWebView.class).setup().get();
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

        assertEquals(BuildInfo.applicationId, info.packageName);
        assertEquals(BuildInfo.versionCode, info.versionCode);
        assertEquals(BuildInfo.versionName, info.versionName);
    }
}
