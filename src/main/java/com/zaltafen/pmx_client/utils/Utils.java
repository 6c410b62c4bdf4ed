/*
 * Static helpers used across the app: they start background tasks on the parallel pool, turn a
 * price and currency code or a date into display text in the device's locale, read the screen
 * orientation from the application's resources, and take a file name out of a URL. The formatting
 * and extraction methods report missing or unusable input by throwing checked exceptions rather
 * than returning null.
 */
package com.zaltafen.pmx_client.utils;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.exceptions.FileNameExtractionException;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;

import java.io.InvalidObjectException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;

public class Utils
{
	// Runs in parallel on the shared pool instead of AsyncTask's serial default executor.
	public static <T> void executeBackgroundTask(AutomaticInvokerTask<T> task)
	{
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// e.g. ("0.99", "EUR") -> "0.99 EUR", with the currency's own number of fraction digits
	public static String formatPrice(String price, String currency) throws InvalidObjectException
	{
		// TextUtils.isEmpty is true for both null and "", so either one reaches this exception.
		if ( TextUtils.isEmpty(price) || TextUtils.isEmpty(currency) )
		{
			throw new InvalidObjectException("Price or currency missing");
		}

		try
		{
			// An unknown currency code, or a price that BigDecimal cannot parse, throws
			// IllegalArgumentException (NumberFormatException is one); the catch below turns it
			// into the checked exception.
			Currency priceCurrency = Currency.getInstance(currency);
			NumberFormat format = NumberFormat.getNumberInstance();
			// Equal minimum and maximum pad or round to the currency's digits: in an English
			// locale "1.5" with EUR gives "1.50 EUR", and with JPY gives "2 JPY".
			format.setMinimumFractionDigits(priceCurrency.getDefaultFractionDigits());
			format.setMaximumFractionDigits(priceCurrency.getDefaultFractionDigits());

			return format.format(new BigDecimal(price)) + " " + priceCurrency.getCurrencyCode();
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidObjectException("Invalid price " + price + " " + currency);
		}
	}

	public static String formatDate(Date date) throws InvalidObjectException
	{
		if (date == null)
		{
			throw new InvalidObjectException("Date missing");
		}

		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

	public static boolean isDeviceInPortrait()
	{
		return PMXApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	// The last path segment, e.g. "http://host/covers/12.jpg?v=2" -> "12.jpg"
	public static String extractFileName(String url) throws FileNameExtractionException
	{
		try
		{
			String path = new URL(url).getPath();
			String fileName = path.substring(path.lastIndexOf('/') + 1);

			// A path ending in '/' or an empty path gives an empty name, which falls through to
			// the exception just like a malformed URL.
			if ( !fileName.isEmpty() )
			{
				return fileName;
			}
		}
		catch (MalformedURLException e)
		{
			// reported below
		}

		throw new FileNameExtractionException(url);
	}
}
