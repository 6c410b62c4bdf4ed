package com.zaltafen.pmx_client.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.exceptions.ScreenViewIsNullException;

public class ImageUtils
{
	public static final String URL = "url";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String ASPECT = "aspect";
	public static final String GRAVITY = "gravity";
	public static final String QUALITY = "quality";
	public static final String ASPECT_TOPIC = "topic";
	public static final String ASPECT_LIMIT = "limit";
	public static final String ASPECT_FIT = "fit";
	public static final String ASPECT_FILL = "fill";

	/**
	 * Get a smaller image by width url using imgix.com
	 * 
	 * @param source
	 *            Url to a bigger image
	 * @param width
	 *            width in dp or dip
	 * @return a Url to image from CND
	 * @throws Exception
	 */
	public static String getSizedImageUrlByWidth(String source, int width) throws Exception{		
		return getSizedImageUrl(source, width, -1, ASPECT_LIMIT, 100);
	}
	
	/**
	 * Get a smaller image by width url using imgix.com
	 * 
	 * @param source
	 *            Url to a bigger image
	 * @param width
	 *            width in dp or dip
	 * @param quality
	 *            value between 0 and 100 as quality of final image
	 * @return a Url to image from CDN
	 * @throws Exception
	 */
	public static String getSizedImageUrlByWidth(String source, int width, int quality) throws Exception {
		return getSizedImageUrl(source, width, -1, ASPECT_LIMIT, quality);
	}

	/**
	 * Get a smaller image url using imgix.com
	 * 
	 * @param source
	 *            Url to a bigger image
	 * @param width
	 *            width in dp or dip
	 * @param height
	 *            height in dp or dip
	 * @param aspect
	 *            value by default should be one of ASPECT_TOPIC, ASPECT_LIMIT,
	 *            ASPECT_FIT, ASPECT_FILL...
	 * @param quality
	 *            value between 0 and 100 as quality of final image
	 * @return a Url to image from CND
	 * @throws Exception
	 */
	public static String getSizedImageUrl(String source, int width, int height, String aspect, int quality) throws Exception
	{
		// Rejects both null and empty sources before any URL building.
		if (TextUtils.isEmpty(source))
			throw new Exception("given url is null");

		float dpi = PMXApplication.getDisplayMetrics().density;
		String cdnUrl = PreferencesHelper.getCdnUrl();

		// Every sized URL is built on the CDN base from preferences, with the original image URL
		// passed as the url query parameter rather than fetched directly.
		Uri uri = Uri.parse(cdnUrl);
		Uri.Builder builder = uri.buildUpon();

		builder.appendQueryParameter(URL, source);

		// Convert dp to pixels
		width *= dpi;
		// A height of -1 stays negative after scaling, so appentHeight skips it and the CDN sizes
		// by width alone; the same holds for width in the height-only overloads.
		height *= dpi;

		appendWidth(width, builder);
		appentHeight(height, builder);

		builder.appendQueryParameter(ASPECT, aspect);
		// Quality is passed through as is, without clamping to the 0 to 100 range the docs
		// describe.
		builder.appendQueryParameter(QUALITY, String.valueOf(quality));

		uri = builder.build();
		String path = uri.toString();
		return path;
	}

	/**
	 * Append width parameter to given bulder when width > 0
	 * 
	 * @param width
	 *            width to append
	 * @param builder
	 *            Builder to append on it
	 */
	private static void appendWidth(int width, Uri.Builder builder)
	{
		if (width > 0)
			builder.appendQueryParameter(WIDTH, String.valueOf(width));
	}

	/**
	 * Append height parameter to given bulder when height > 0
	 * 
	 * @param height
	 *            height to append
	 * @param builder
	 *            Builder to append on it
	 */
	private static void appentHeight(int height, Uri.Builder builder)
	{
		if (height > 0)
			builder.appendQueryParameter(HEIGHT, String.valueOf(height));
	}

	/**
	 * Get a smaller image by height url using imgix.com
	 * 
	 * @param source
	 *            Url to a bigger image
	 * @param height
	 *            height in dp or dip
	 * @return a Url to image from CDN
	 * @throws Exception
	 */
	public static String getSizedImageUrlByHeight(String source, int height) throws Exception
	{
		return getSizedImageUrlByHeight(source, height, 100);
	}

	/**
	 * Get a smaller image by height url using imgix.com
	 * 
	 * @param source
	 *            Url to a bigger image
	 * @param height
	 *            height in dp or dip
	 * @param quality
	 *            value between 0 and 100 as quality of final image
	 * @return a Url to image from CDN
	 * @throws Exception
	 */
	public static String getSizedImageUrlByHeight(String source, int height, int quality) throws Exception
	{
		return getSizedImageUrl(source, -1, height, ASPECT_LIMIT, quality);
	}

	/**
	 * Get a smaller url image using imgix.com
	 * 
	 * @param source
	 *            Url to a bigger image
	 * @param width
	 *            width in dp or dip
	 * @param height
	 *            height in dp or dip
	 * @param gravity
	 *            can be values like right, left top, bottom, center, north,
	 *            south, east, west, northeast, southeast, southwest,
	 *            northwest, entropy
	 * @return a Url to image from CDN
	 * @throws Exception
	 */
	public static String getImageUrlForTopic(String source, int width, int height, String gravity) throws Exception
	{
		// Topic crop URLs always use full quality and the topic aspect; gravity is added
		// afterwards by re-parsing the finished URL, so it lands after the quality parameter.
		String urlString = getSizedImageUrl(source, width, height, ASPECT_TOPIC, 100);
		Uri uri = Uri.parse(urlString);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter(GRAVITY, gravity);
		return builder.build().toString();
	}

	/**
	 * Screen shot the displaying window from the given activity
	 * 
	 * @param activity
	 *            param to screen shot the window
	 * @return BitMap from activity
	 * @throws ScreenViewIsNullException
	 *             when activity or its window views are null
	 */
	public static Bitmap getScreenshotBitmap(Activity activity) throws ScreenViewIsNullException
	{
		if (activity == null)
			throw new ScreenViewIsNullException();

		Window window = activity.getWindow();
		if (window == null)
			throw new ScreenViewIsNullException();

		View decorView = window.getDecorView();
		if (decorView == null)
			throw new ScreenViewIsNullException();

		View screenView = decorView.getRootView();
		if (screenView == null)
			throw new ScreenViewIsNullException();

		return getScreenshotBitmap(screenView);
	}

	/**
	 * Screen shot the given view
	 * 
	 * @param body
	 *            view to screen shot
	 * @return BitMap of given view
	 */
	public static Bitmap getScreenshotBitmap(View body)
	{
		// The drawing cache is enabled only long enough to copy it; createBitmap makes a separate
		// bitmap so the result stays valid after the cache is turned off again.
		body.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(body.getDrawingCache());
		body.setDrawingCacheEnabled(false);
		// Invalidating asks the view to redraw after the cache state was toggled.
		body.invalidate();
		return bitmap;
	}

	/**
	 * Change the color of a bitmap
	 * 
	 * @param bitmap
	 *            to set a new color
	 * @param color
	 *            to set to final bitmap
	 * @return the given bitmap, drawn over with the new color
	 */
	public static Bitmap createColoredBitmap(Bitmap bitmap, int color) {
		// The canvas draws into the given bitmap itself, so the input must be mutable and is
		// changed in place rather than copied.
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// A lighting filter multiplies each channel by the given color and adds nothing, tinting
		// the bitmap toward that color.
		ColorFilter filter = new LightingColorFilter(color, 0);
		paint.setColorFilter(filter);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return bitmap;
	}
}
