/*
 * Launches MainActivity under Robolectric, then feeds the last URL its WebView loaded to the
 * Capacitor bridge's local server, and checks that the served page is the bundled one with the
 * bridge script injected.
 */
package fr.fentalin.vsa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import com.getcapacitor.Bridge;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchServesBundledPageWithBridge() throws Exception {
        // Registers a current WebView package with a version name, so code that looks up the
        // WebView package finds one in the test environment.
        PackageInfo webView = new PackageInfo();
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        Bridge bridge = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge();
        Uri url = Uri.parse(shadowOf(bridge.getWebView()).getLastLoadedUrl() + "/");
        // Stands in for a WebResourceRequest: getUrl returns the parsed URL, and every other call
        // returns an empty map, which suits only methods that return a Map, such as
        // getRequestHeaders.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { WebResourceRequest.class }, (p, m, a) -> m.getName().equals("getUrl") ? url : Map.of());
        String page = new String(bridge.getLocalServer().shouldInterceptRequest(request).getData().readAllBytes());
        // "var nativeBridge" appears only if the bridge script was added to the page.
        assertTrue(page.contains("<title>Program</title>") && page.contains("var nativeBridge"));
    }
}
