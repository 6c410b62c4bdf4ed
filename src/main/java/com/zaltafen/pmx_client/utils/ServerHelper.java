/*
 * Every request gets the same auth token, user agent and preview flag from static fields, through
 * build(). get and post return a Reader over the response body, which callers close with
 * try-with-resources after parsing. instantiate must set the user agent first. The URLs for the
 * account, profile and ping requests come from ServerUrlHolder, so its API URLs must be set before
 * those calls.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltafen.pmx_client.models.edition.Edition;
import com.zaltafen.pmx_client.models.edition.EditionDownloadResponse;
import com.zaltafen.pmx_client.models.profile.CoversContainer;
import com.zaltafen.pmx_client.models.user.User;
import com.zaltafen.server.communication.ApiUrls;
import com.zaltafen.server.communication.ServerUrlHolder;
import com.zaltafen.server.communication.exceptions.BaseServerUrlException;
import com.zaltafen.server.communication.requests.AbsRequest;
import com.zaltafen.server.communication.requests.GetRequest;
import com.zaltafen.server.communication.requests.GetRequestWithoutDefaultHeaders;
import com.zaltafen.server.communication.requests.PostRequest;

import org.apache.http.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

/**
 * All calls to the server. Apart from the ping, every call blocks: run it off the UI thread.
 */
public class ServerHelper
{
	private static final String LOG_TAG = ServerHelper.class.getSimpleName();

	/**
	 * Set by instantiate, or replaced by setAmazonSpecificUserAgent; null before either runs.
	 */
	private static String mUserAgent;
	/**
	 * Read each time a request is built, so a new token applies from the next request on.
	 */
	private static String mAuthToken;
	private static boolean mIsPreviewApp;

	public static void instantiate(Context context)
	{
		mUserAgent = createUserAgent(context, "Android");
	}

	public static void setAmazonSpecificUserAgent(Context context)
	{
		mUserAgent = createUserAgent(context, "Amazon");
	}

	public static void setAuthToken(String authToken)
	{
		mAuthToken = authToken;
	}

	public static void setIsPreviewApp(boolean isPreviewApp)
	{
		mIsPreviewApp = isPreviewApp;
	}

	public static void sendPingInformationToServerIfAuthTokenAvailable(final String json) throws BaseServerUrlException
	{
		// The URL is resolved on the calling thread, before the token check, so a
		// BaseServerUrlException reaches the caller even when no ping is sent.
		final String pingUrl = ServerUrlHolder.getPingUrl();

		// A null or empty token means no ping is sent at all.
		if ( !TextUtils.isEmpty(mAuthToken) )
		{
			// Runs on the shared AsyncTask pool and does not block the caller; failures are only
			// logged.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The response body is not needed, so the reader is closed at once to
						// release the connection.
						post(pingUrl, json).close();
					}
					catch (Exception e)
					{
						Log.e(LOG_TAG, ":: sendPingInformationToServer ::", e);
					}
				}
			});
		}
	}

	public static ApiUrls getApiUrls() throws Exception
	{
		// The base server URL answers with the JSON that maps onto ApiUrls.
		try (Reader reader = get(ServerUrlHolder.getBaseServerUrl()))
		{
			return new Gson().fromJson(reader, ApiUrls.class);
		}
	}

	public static User createOrUpdateAccount(String json) throws Exception
	{
		try (Reader reader = post(ServerUrlHolder.getAccountsUrl(), json))
		{
			return GsonHelper.parseUserFromReader(reader);
		}
	}

	public static String getProfileJson() throws Exception
	{
		GetRequest request = build(ServerUrlHolder.getProfileUrl(), GetRequest.class);
		// Returned as a string rather than a Reader, because AccountHelper both parses the JSON
		// and stores it as it is.
		return request.getResponseAsString(request.getHttpGetResponse());
	}

	public static CoversContainer getCovers(String coversUrl) throws Exception
	{
		try (Reader reader = get(coversUrl))
		{
			return GsonHelper.parseCoversContainerFromReader(reader);
		}
	}

	public static void sendPushToken(String url, String json) throws Exception
	{
		// The response is ignored; closing it releases the connection. Exceptions reach the
		// caller, who can then retry.
		post(url, json).close();
	}

	public static EditionDownloadResponse requestEdition(String editionRequestUrl) throws Exception
	{
		// Calls post with no body arguments, so the varargs array is empty.
		try (Reader reader = post(editionRequestUrl))
		{
			return GsonHelper.parseEditionDownloadResponseFromReader(reader);
		}
	}

	public static Edition getEdition(String editionJsonUrl) throws Exception
	{
		try (Reader reader = get(editionJsonUrl))
		{
			return GsonHelper.parseEditionFromReader(reader);
		}
	}

	/**
	 * Writes the response bytes as they come (page files stay encrypted); no partial file is left.
	 */
	public static void downloadFile(String url, String path) throws Exception
	{
		// The response is fetched before the file is opened, so a failed request creates no file.
		HttpResponse response = build(url, GetRequestWithoutDefaultHeaders.class).getHttpGetResponse();

		try (OutputStream outputStream = new FileOutputStream(path))
		{
			// The entity is streamed straight to disk without being held in memory.
			response.getEntity().writeTo(outputStream);
		}
		catch (IOException e)
		{
			// Only IOException triggers the delete; the same exception is then rethrown to the
			// caller.
			new File(path).delete();
			throw e;
		}
	}

	private static Reader get(String url) throws Exception
	{
		return build(url, GetRequest.class).sendRequest();
	}

	private static Reader post(String url, String... body) throws Exception
	{
		return build(url, PostRequest.class).sendRequest(body);
	}

	/**
	 * The request class chooses GET or POST, and each request gets the same three settings from
	 * the static fields.
	 */
	private static <Request extends AbsRequest<String, Reader>> Request build(String url, Class<Request> requestClass)
	{
		return new AbsRequest.Builder(url)
				.addAuthToken(mAuthToken)
				.addUserAgent(mUserAgent)
				.isPreviewApp(mIsPreviewApp)
				.build(requestClass);
	}

	private static String createUserAgent(Context context, String platform)
	{
		// Gives, for example, "com.example.app/1.2.0 (Android 9; <model>)", with the version name
		// from VersionMigrator.
		return context.getPackageName() + "/" + VersionMigrator.getAppVersionName()
				+ " (" + platform + " " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
