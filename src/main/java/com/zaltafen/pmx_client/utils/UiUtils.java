package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;
import com.zaltafen.pmx_client.utils.inappbilling.InAppBillingHelper;

public class UiUtils
{
	// The store's price of the product, else the "not available" text; asked off the UI thread.
	public static void getPurchaseEditionButtonTextAsync(final Context context, final String productId, AutomaticInvokerTaskListener<String> listener)
	{
		Utils.executeBackgroundTask(new AutomaticInvokerTask<String>(listener)
		{
			@Override
			protected String doInBackground() throws Exception
			{
				// An exception from the billing query reaches the listener's onTaskFailed; only a
				// null price becomes the fallback text.
				String price = InAppBillingHelper.getInstance().getPrice(productId);

				return price != null ? price : context.getString(R.string.price_not_available);
			}
		});
	}

	public static void initWebView(WebView webView)
	{
		webView.getSettings().setJavaScriptEnabled(true);
		// With a client set, links load in this view instead of going to a browser.
		webView.setWebViewClient(new WebViewClient());
	}
}
