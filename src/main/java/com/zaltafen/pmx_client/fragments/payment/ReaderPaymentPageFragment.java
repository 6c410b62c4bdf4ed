/*
 * Shows the purchase options for one locked edition. A Cover is packed into an argument Bundle by
 * the static factory, read back into fields in onCreate, and used by onCreateView to fill the
 * layout and set which buttons are visible. The background shows the edition's first page: its URL
 * is looked up off the main thread, then the image is scaled to screen width in portrait and faded
 * in. The store button text and the store subscription button are also resolved by background
 * tasks whose callbacks update the view later. An event bus subscription, held only between
 * onResume and onPause, lets other code change the page title.
 */
package com.zaltafen.pmx_client.fragments.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.database.AsyncDatabaseHelper;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.exceptions.json.DataNotInJsonException;
import com.zaltafen.pmx_client.fragments.base.BaseFragment;
import com.zaltafen.pmx_client.listener.AutomaticInvokerTaskListener;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.models.user.SubscriptionInfo;
import com.zaltafen.pmx_client.task.AutomaticInvokerTask;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.UiUtils;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.inappbilling.InAppBillingHelper;
import com.zaltafen.pmx_client.utils.ottoevents.ChangePaymentPageTitleEvent;
import com.squareup.otto.Subscribe;

import java.io.InvalidObjectException;
import java.util.List;

public class ReaderPaymentPageFragment extends BaseFragment {
	/**
	 * Static so the static argument helpers can log with it as well as the instance.
	 */
	public static final String LOG_TAG = ReaderPaymentPageFragment.class.getSimpleName();
	
	// Bundle keys
	public static final String BUNDLE_KEY_SHOP_BUTTON_TEXT = "bundle_key_shop_button_text";
	/**
	 * The factory writes these keys and initArguments reads them back, so both sides must use the
	 * same constants.
	 */
	public static final String BUNDLE_KEY_IS_SINGLE_PURCHASE_REQUIRED = "bundle_key_is_single_purchase_required";
	public static final String BUNDLE_KEY_COVER_ID = "bundle_key_cover_id";
	public static final String BUNDLE_KEY_EDITION_PRODUCT_ID = "bundle_key_edition_product_id";
	public static final String BUNDLE_KEY_EDITION_PRICE_TEXT = "bundle_key_price_text";
	
	// The page title
	private TextView mPageTitle;
	
	// UI elements
	private NetworkImageView mBackgroundImage;
	private View mLoginButton;
	private View mExternalLoginButton;
	
	// Arguments
	private boolean mIsSinglePurchaseRequired;
	/**
	 * Holds the cover's mEditionId, which is the key for looking up the first page URL of the
	 * background image.
	 */
	private long mCoverId;
	private String mEditionProductId;
	private String mShopButtonText;
	/**
	 * Falls back to the price_not_available string when formatting failed and the key was left
	 * out.
	 */
	private String mPriceText;
	
	/**
	 * Builds the fragment through Fragment.instantiate and attaches the cover's arguments, so the
	 * values survive the fragment being recreated.
	 */
	public static ReaderPaymentPageFragment instantiateWithArgs(Context context, Cover cover) {
		ReaderPaymentPageFragment fragment = (ReaderPaymentPageFragment) instantiate(context,
				ReaderPaymentPageFragment.class.getName());
		fragment.setArguments(createArgsForCover(cover));
		return fragment;
	}
	
	/**
	 * Price and shop text go through separate try helpers, so a failure in either only leaves that
	 * one key out while every other argument is still stored.
	 */
	public static Bundle createArgsForCover(Cover cover) {
		Bundle args = new Bundle();
		
		args.putBoolean(BUNDLE_KEY_IS_SINGLE_PURCHASE_REQUIRED, cover.mIsSinglePurchaseRequired);
		args.putLong(BUNDLE_KEY_COVER_ID, cover.mEditionId);
		// Stores the Google product id on Google app store builds and the Amazon one otherwise.
		args.putString(BUNDLE_KEY_EDITION_PRODUCT_ID, Branding.isGoogleAppStore() ? cover.mGoogleProductId : cover.mAmazonProductId);
		
		trySetPriceTextArgs(args, cover);
		trySetShopArgs(args, cover);
		
		return args;
	}
	
	/**
	 * If formatting throws InvalidObjectException the key is simply absent, and initArguments then
	 * uses the fallback string.
	 */
	private static void trySetPriceTextArgs(Bundle args, Cover cover) {
		try {
			args.putString(BUNDLE_KEY_EDITION_PRICE_TEXT, Utils.formatPrice(cover.mPrice, cover.mCurrency));
		} catch(InvalidObjectException e) {
			Log.e(LOG_TAG, ":: trySetPriceTextArgs ::", e);
		}
	}
	
	/**
	 * When the cover has no shop data the key stays absent, so mShopButtonText is null and the
	 * shop button is hidden.
	 */
	private static void trySetShopArgs(Bundle args, Cover cover) {
		try {
			args.putString(BUNDLE_KEY_SHOP_BUTTON_TEXT, cover.getShop().mButtonText);
		} catch(DataNotInJsonException e) {
			Log.w(LOG_TAG, ":: trySetShopArgs ::" + e.getMessage());
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Gives the inflated root a fixed id, so it can be found by that id even though the
		// layout's own root id is replaced.
		view.setId(R.id.root_view_id_reader_payment_page_fragment);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, because initViews reads the cover id, product id, price
		// text, shop text and single purchase flag from these fields.
		initArguments();
	}
	
	private void initArguments() {
		Bundle args = getArguments();
		// Without arguments the fields keep their defaults: false, 0 and null.
		if(args != null) {
			mIsSinglePurchaseRequired = args.getBoolean(BUNDLE_KEY_IS_SINGLE_PURCHASE_REQUIRED);
			mCoverId = args.getLong(BUNDLE_KEY_COVER_ID);
			mEditionProductId = args.getString(BUNDLE_KEY_EDITION_PRODUCT_ID);
			mShopButtonText = args.getString(BUNDLE_KEY_SHOP_BUTTON_TEXT);
			// The default is used when the key is missing or mapped to null.
			mPriceText = args.getString(BUNDLE_KEY_EDITION_PRICE_TEXT, getString(R.string.price_not_available));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.reader_payment_fragment_layout, container, false);
		initViews(v);
		return v;
	}
	
	private void initViews(View v) {
		initPageTitle(v);
		initBackgroundImage(v);
		initPurchaseEditionButtons(v);
		initLoginButtons(v);
		handleSubscriptionButtonAppearances(v);
		handleOtherButtonsVisibilities(v);
	}
	
	private void initPageTitle(View v) {
		mPageTitle = (TextView) v.findViewById(R.id.reader_payment_fragment_title);
	}
	
	private void initBackgroundImage(View v) {
		mBackgroundImage = (NetworkImageView) v.findViewById(R.id.reader_payment_fragment_background_image);
		mBackgroundImage.mShouldReloadOnLayout = false;
		// Portrait uses MATRIX so setBackgroundImageMatrix can set the scale; landscape lets
		// FIT_CENTER fit the whole page.
		mBackgroundImage.setScaleType(Utils.isDeviceInPortrait() ? ImageView.ScaleType.MATRIX : ImageView.ScaleType.FIT_CENTER);
		setOnImageLoadedListener();
		setImageUrlAsync();
	}
	
	private void setOnImageLoadedListener() {
		mBackgroundImage.setOnImageLoadedListener(new NetworkImageView.OnImageLoadedListener() {
			@Override
			public void onImageLoaded(Bitmap bm) {
				setBackgroundImageMatrixIfNeeded(bm);
				animateBackgroundImageIn();
			}
		});
	}
	
	private void setBackgroundImageMatrixIfNeeded(Bitmap bm) {
		// The image can arrive after the fragment has been detached, and getResources in
		// setBackgroundImageMatrix needs an attached fragment.
		if(!isAdded()) {
			return;
		}
		
		// Orientation is checked again at load time, matching the scale type chosen in
		// initBackgroundImage.
		if(Utils.isDeviceInPortrait()) {
			setBackgroundImageMatrix(bm);
		}
	}
	
	// Scales the image so that it fills the screen width
	private void setBackgroundImageMatrix(Bitmap bm) {
		Matrix matrix = mBackgroundImage.getImageMatrix();
		// For a 1080 px wide screen and a 540 px wide bitmap, scale is 2.0. The same value goes on
		// both axes to keep the aspect ratio, and the existing translation entries are kept.
		float scale = getResources().getDisplayMetrics().widthPixels / (float) bm.getWidth();
		
		float[] values = new float[9];
		matrix.getValues(values);
		values[Matrix.MSCALE_X] = scale;
		values[Matrix.MSCALE_Y] = scale;
		matrix.setValues(values);
		
		mBackgroundImage.setImageMatrix(matrix);
		mBackgroundImage.mIgnoreIsImmediate = false;
		mBackgroundImage.invalidate();
	}
	
	private void animateBackgroundImageIn() {
		// Animates alpha to full opacity over 300 ms, so the image only visibly fades in if the
		// layout starts it below full alpha.
		mBackgroundImage.animate().alpha(1).setDuration(300);
	}
	
	private void setImageUrlAsync() {
		// Looks the URL up by mCoverId off the main thread, and hands it to the shared application
		// image loader once it is ready.
		AsyncDatabaseHelper.getFirstPageUrlOfEdition(mCoverId, new AutomaticInvokerTaskListener<String>() {
			@Override
			public void onTaskFinished(String firstPageUrl) {
				mBackgroundImage.setImageUrl(firstPageUrl, PMXApplication.getImageLoader());
			}
		});
	}
	
	private void initPurchaseEditionButtons(final View v) {
		initSMSPurchaseEditionButton(v);
		initStorePurchaseEditionButtonAsync(v);
	}
	
	private void initSMSPurchaseEditionButton(final View v) {
		Button smsPurchaseEditionButton = (Button) v.findViewById(R.id.reader_payment_fragment_sms_purchase_button);
		// Shown or hidden by a branding flag; the label includes mPriceText, which may be the
		// fallback string.
		smsPurchaseEditionButton.setVisibility(Branding.getVisibilityForBoolean("vodafone_sms_payment_enabled"));
		smsPurchaseEditionButton.setText(getString(R.string.button_text_purchase_edition_via_sms, mPriceText));
	}
	
	private void initStorePurchaseEditionButtonAsync(final View v) {
		// The store price text for mEditionProductId is fetched asynchronously, so the button
		// first shows its layout text.
		UiUtils.getPurchaseEditionButtonTextAsync(mContext, mEditionProductId, new AutomaticInvokerTaskListener<String>() {
			@Override
			public void onTaskFinished(String result) {
				setStorePurchaseEditionButtonTextIfAllowed(result, v);
			}
		});
	}
	
	private void setStorePurchaseEditionButtonTextIfAllowed(String purchaseEditionButtonText, View v) {
		// getString needs an attached fragment, and the callback may fire after detachment.
		if(isAdded()) {
			setStorePurchaseEditionButtonText(purchaseEditionButtonText, v);
		}
	}
	
	private void setStorePurchaseEditionButtonText(String text, View v) {
		Button storePurchaseEditionButton = (Button) v.findViewById(R.id.reader_payment_fragment_store_purchase_button);
		storePurchaseEditionButton.setText(getString(R.string.purchase_edition, text));
	}
	
	private void initLoginButtons(View v) {
		mLoginButton = v.findViewById(R.id.reader_payment_fragment_login_button);
		mExternalLoginButton = v.findViewById(R.id.reader_payment_fragment_external_login_button);
		
		handleLoginButtonVisibility();
	}
	
	private void handleLoginButtonVisibility() {
		mLoginButton.setVisibility(shouldShowLoginButton() ? View.VISIBLE : View.GONE);
		// The external login button appears only when the normal login button does and external
		// registration is also enabled.
		mExternalLoginButton.setVisibility(!shouldShowLoginButton() || !Branding.getBoolean("external_registration_enabled") ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * True only when sign-in is enabled by branding and no user is logged in yet.
	 */
	private boolean shouldShowLoginButton() {
		return Branding.getBoolean("sign_in_enabled") && !PreferencesHelper.isUserLoggedIn();
	}
	
	private void handleSubscriptionButtonAppearances(View v) {
		handleStoreSubscriptionLayoutVisibility(v);
		handleShopSubscriptionButtonAppearance(v);
	}
	
	private void handleStoreSubscriptionLayoutVisibility(View v) {
		final View storeSubscriptionLayout = v.findViewById(R.id.reader_payment_fragment_store_subscriptions_button);
		// Runs the billing query off the main thread, filtering the subscription types stored in
		// the database down to the valid ones.
		AutomaticInvokerTask<List<SubscriptionInfo>> asyncTask = new AutomaticInvokerTask<List<SubscriptionInfo>>(createStoreSubscriptionsListener(storeSubscriptionLayout)) {
			@Override
			protected List<SubscriptionInfo> doInBackground() throws Exception {
				return InAppBillingHelper.getInstance().getValidSubscriptionInfos(DatabaseHelper.getSubscriptionTypes());
			}
		};
		
		Utils.executeBackgroundTask(asyncTask);
	}
	
	private AutomaticInvokerTaskListener<List<SubscriptionInfo>> createStoreSubscriptionsListener(final View storeSubscriptionLayout) {
		return new AutomaticInvokerTaskListener<List<SubscriptionInfo>>() {
			@Override
			public void onTaskFinished(List<SubscriptionInfo> result) {
				storeSubscriptionLayout.setVisibility(shouldShowStoreSubscriptionButton(result) ? View.VISIBLE : View.GONE);
			}
		};
	}
	
	private boolean shouldShowStoreSubscriptionButton(List<SubscriptionInfo> result) {
		// Requires the branding flag, at least one valid subscription, and that the edition can be
		// bought as a subscription rather than only as a single purchase.
		return Branding.getBoolean("iap_subscription_purchase_enabled") && !result.isEmpty() && !mIsSinglePurchaseRequired;
	}
	
	private void handleShopSubscriptionButtonAppearance(View v) {
		Button shopButton = (Button) v.findViewById(R.id.reader_payment_fragment_shop_button);
		// Hidden when there is no shop text or when the edition only allows a single purchase.
		if(TextUtils.isEmpty(mShopButtonText) || mIsSinglePurchaseRequired) {
			shopButton.setVisibility(View.GONE);
		} else {
			shopButton.setText(mShopButtonText);
			shopButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void handleOtherButtonsVisibilities(View v) {
		// The voucher button's visibility depends only on a branding flag.
		v.findViewById(R.id.reader_payment_fragment_voucher_button).setVisibility(Branding.getVisibilityForBoolean("voucher_enabled"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause means title events only arrive
		// while the page is in the foreground.
		tryRegisterEventBus();
		// Checked again on each resume, so the login buttons disappear after the user logs in
		// elsewhere and comes back.
		handleLoginButtonVisibility();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		tryUnregisterEventBus();
	}
	
	@Subscribe
	public void onChangePaymentPageTitle(ChangePaymentPageTitleEvent event) {
		// The title view is null until onCreateView has run, so an early event is ignored.
		if(mPageTitle != null) {
			mPageTitle.setText(event.mPageTitleId);
		}
	}
}
