/*
 * Displays either a web address or an HTML string passed in the starting intent inside a WebView,
 * with buttons to go back, go forward and close. A non-empty URL takes precedence. If that URL
 * fails URLUtil validation, nothing is loaded, even when HTML content was supplied as well.
 */
package com.zaltafen.pmx_client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.activities.base.BaseActivity;
import com.zaltafen.pmx_client.utils.UiUtils;

import java.nio.charset.StandardCharsets;

public class WebViewActivity extends BaseActivity
{
	// ------
	// INTENT KEYS
	// ------
	public static final String INTENT_KEY_URL = "intent_key_url";
	public static final String INTENT_KEY_HTML_CONTENT = "intent_key_html_content";

	private WebView mWebView;

	// ------
	// LIFE CYCLE
	// ------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);

		initWebView();

		handleLoadContentIfNeeded();
	}

	private void initWebView()
	{
		mWebView = (WebView) findViewById(R.id.activity_webview_webview);
		UiUtils.initWebView(mWebView);
	}

	private void handleLoadContentIfNeeded()
	{
		Intent intent = getIntent();

		// With no intent, or with neither extra set, the WebView stays empty.
		if (intent != null)
		{
			handleLoadContent(intent.getStringExtra(INTENT_KEY_URL), intent.getStringExtra(INTENT_KEY_HTML_CONTENT));
		}
	}

	private void handleLoadContent(String url, String htmlContent)
	{
		if ( !TextUtils.isEmpty( url ) )
		{
			loadUrlIfValid(url);
		}
		else if ( !TextUtils.isEmpty( htmlContent ) )
		{
			loadHtmlContent(htmlContent);
		}
	}

	private void loadUrlIfValid(String url)
	{
		if ( URLUtil.isValidUrl(url) )
		{
			mWebView.loadUrl(url);
		}
	}

	private void loadHtmlContent(String htmlContent)
	{
		// loadData takes the HTML itself, not a URL. Base64 keeps '#', '%' and non-ASCII text intact.
		mWebView.loadData(Base64.encodeToString(htmlContent.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
			"text/html; charset=utf-8", "base64");
	}

	// ------
	// CLICK LISTENER
	// ------
	public void onClickBackButton(View view)
	{
		// Does nothing when there is no earlier page in the history.
		if ( mWebView.canGoBack() )
		{
			mWebView.goBack();
		}
	}

	public void onClickForwardButton(View view)
	{
		// Does nothing when there is no later page in the history.
		if ( mWebView.canGoForward() )
		{
			mWebView.goForward();
		}
	}

	public void onClickCloseButton(View view)
	{
		finish();
	}
}
