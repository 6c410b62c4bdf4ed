/*
 * Opens WebViewActivity with one extra, either a URL or HTML content, and checks what its WebView
 * was told to load through Robolectric's ShadowWebView. A second test drives the activity's three
 * buttons. Each call to open builds a fully set-up activity, so every check works on a fresh
 * WebView.
 */
package com.zaltafen.pmx_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zaltafen.pmx_client.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(key, value);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView webView(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.activity_webview_webview));
    }

    @Test
    public void loadsUrlOrHtmlAndLeavesAnInvalidUrlBlank() {
        assertEquals("http://localhost:8080/web/info",
                webView(open(WebViewActivity.INTENT_KEY_URL, "http://localhost:8080/web/info")).getLastLoadedUrl());
        // Contains #, % and a non-ASCII letter, which plain loaded data would have to escape. The
        // activity passes the HTML base64-encoded as UTF-8, and decoding that must give back the
        // same string.
        String html = "<h1>Info #1: 100% \u00fcber</h1>";
        ShadowWebView.LoadData data = webView(open(WebViewActivity.INTENT_KEY_HTML_CONTENT, html)).getLastLoadData();
        assertEquals("base64", data.encoding);
        assertEquals(html, new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8));
        // A value that is not a URL must load nothing at all, neither a URL nor data.
        ShadowWebView blank = webView(open(WebViewActivity.INTENT_KEY_URL, "not a url"));
        assertNull(blank.getLastLoadedUrl());
        assertNull(blank.getLastLoadData());
    }

    @Test
    public void buttonsGoBackForwardAndClose() {
        WebViewActivity activity = open(WebViewActivity.INTENT_KEY_URL, "http://localhost:8080/web/info");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The buttons are the first child of the content's first child, ordered back, forward,
        // close.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        ShadowWebView webView = webView(activity);
        // Back with no history yet must not call the WebView.
        buttons.getChildAt(0).performClick();
        webView.pushEntryToHistory("http://localhost:8080/web/info");
        webView.pushEntryToHistory("http://localhost:8080/web/other");
        buttons.getChildAt(1).performClick();
        // Forward was pressed while the newest entry was current, so neither button has called the
        // WebView yet.
        assertEquals(0, webView.getGoBackInvocations() + webView.getGoForwardInvocations());
        // Back now has an entry to return to, and afterwards forward has one too, so each is
        // called exactly once.
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        assertEquals(1, webView.getGoBackInvocations());
        assertEquals(1, webView.getGoForwardInvocations());
        // The third button finishes the activity.
        buttons.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
    }
}
