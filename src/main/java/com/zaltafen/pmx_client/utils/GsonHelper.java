/*
 * Converts between JSON and the app's model and billing objects with Gson, in both directions.
 * Each method builds its own Gson with default settings, so the methods share no state and can be
 * called in any order, and the field names of the model classes decide the JSON keys. The
 * Reader-based methods read from the stream but never close it themselves, while the String-based
 * ones take a whole document already in memory. Only the two User parsers do more than map fields:
 * they finish setting up the parsed user before returning it.
 */
package com.zaltafen.pmx_client.utils;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.google.gson.Gson;
import com.zaltafen.pmx_client.models.ServerError;
import com.zaltafen.pmx_client.models.edition.Edition;
import com.zaltafen.pmx_client.models.edition.EditionDownloadResponse;
import com.zaltafen.pmx_client.models.inappbilling.GoogleReceipt;
import com.zaltafen.pmx_client.models.inappbilling.RestoreReceipt;
import com.zaltafen.pmx_client.models.inappbilling.sms.SMSPurchaseResponse;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.models.profile.CoversContainer;
import com.zaltafen.pmx_client.models.profile.Profile;
import com.zaltafen.pmx_client.models.promotion.PromotionsContainer;
import com.zaltafen.pmx_client.models.search.SearchResult;
import com.zaltafen.pmx_client.models.user.User;

import java.io.Reader;
import java.util.ArrayList;

public class GsonHelper
{
	public static final String USER = "user";
	@SuppressWarnings("unused")
	private static final String LOG_TAG = GsonHelper.class.getSimpleName();

	/**
	 * Returns whatever Gson builds from the stream. Fields absent from the JSON keep their Java
	 * defaults, and Gson returns null when the stream holds no JSON value at all.
	 */
	public static Profile parseProfileFromReader(Reader reader) throws Exception{
		Gson gson = new Gson();
		Profile profile = gson.fromJson(reader, Profile.class);
		return profile;
	}

	/**
	 * After mapping, initSubscriptionUrlsFromJsonHalLinks runs on the result, so the returned User
	 * already has its subscription URLs set from the parsed links. Because the result is used
	 * right away, input that makes Gson return null ends in a NullPointerException instead of a
	 * null return.
	 */
	public static User parseUserFromReader(Reader reader) throws Exception{
		Gson gson = new Gson();
		User user = gson.fromJson(reader, User.class);
		user.initSubscriptionUrlsFromJsonHalLinks();
		return user;
	}
	
	/**
	 * Same steps as the Reader overload, for a JSON document already held in memory.
	 */
	public static User parseUserFromReader(String jsonString) throws Exception{
		Gson gson = new Gson();
		User user = gson.fromJson(jsonString, User.class);
		user.initSubscriptionUrlsFromJsonHalLinks();
		return user;
	}

	public static Edition parseEditionFromReader(Reader reader) throws Exception{
		Gson gson = new Gson();
		Edition edition = gson.fromJson(reader, Edition.class);
		return edition;
	}
	
	/**
	 * String counterpart of the Reader overload above; both map straight to Edition with no
	 * further setup.
	 */
	public static Edition parseEditionFromReader(String jsonString) throws Exception{
		Gson gson = new Gson();
		Edition edition = gson.fromJson(jsonString, Edition.class);
		return edition;
	}
	
	/**
	 * Gson writes a null cover as the text "null", not as an empty string.
	 */
	public static String parseCoverToJson(Cover cover)
	{
		Gson gson = new Gson();
		String coverJson = gson.toJson(cover);
		return coverJson;
	}

	public static Cover parseCoverFromJson(String jsonString) throws Exception
	{
		Gson gson = new Gson();
		Cover cover = gson.fromJson(jsonString, Cover.class);
		return cover;
	}

	public static Cover parseCoverFromReader(Reader reader) throws Exception
	{
		Gson gson = new Gson();
		Cover cover = gson.fromJson(reader, Cover.class);
		return cover;
	}

	public static String parseSearchResultToJson(SearchResult searchResult)
	{
		Gson gson = new Gson();
		String searchResultJson = gson.toJson(searchResult);
		return searchResultJson;
	}

	public static SearchResult parseSearchResultFromJson(String jsonString) throws Exception
	{
		Gson gson = new Gson();
		SearchResult searchResult = gson.fromJson(jsonString, SearchResult.class);
		return searchResult;
	}

	public static CoversContainer parseCoversContainerFromReader(Reader reader) throws Exception{
		Gson gson = new Gson();
		CoversContainer coversContainer = gson.fromJson(reader, CoversContainer.class);
		return coversContainer;
	}


	public static EditionDownloadResponse parseEditionDownloadResponseFromReader(Reader reader) throws Exception{
		Gson gson = new Gson();
		EditionDownloadResponse editionDownloadResponse = gson.fromJson(reader, EditionDownloadResponse.class);
		return editionDownloadResponse;
	}

	/**
	 * Serializes the billing response reflectively, so the output holds whatever fields that
	 * library class declares.
	 */
	public static String parseAmazonPurchaseResponseToJson(PurchaseResponse response)
	{
		Gson gson = new Gson();
		String amazonPurchaseResponse = gson.toJson(response);
		return amazonPurchaseResponse;
	}
	
	/**
	 * The list is wrapped in a RestoreReceipt before serializing, so the output is that object's
	 * JSON form rather than a bare array of receipts.
	 */
	public static String parsePurchaseReceiptsToJson(ArrayList<GoogleReceipt> purchaseReceipts)
	{
		Gson gson = new Gson();
		RestoreReceipt restoreRequest = new RestoreReceipt(purchaseReceipts);
		String googleRestoreReceipts = gson.toJson(restoreRequest);
		return googleRestoreReceipts;
	}

	public static GoogleReceipt parseGoogleReceiptFromJson(String jsonString) throws Exception{
		Gson gson = new Gson();
		GoogleReceipt googleReceiptResponse = gson.fromJson(jsonString, GoogleReceipt.class);
		return googleReceiptResponse;
	}

	/**
	 * Malformed JSON makes Gson throw JsonSyntaxException, an unchecked exception that reaches the
	 * caller like any other Exception.
	 */
	public static ServerError parseServerErrorFromJson(String jsonString) throws Exception
	{
		Gson gson = new Gson();
		ServerError serverError = gson.fromJson(jsonString, ServerError.class);
		return serverError;
	}

	public static String parseAmazonPurchaseUpdatesResponseToJson(PurchaseUpdatesResponse response)
	{
		Gson gson = new Gson();
		String purchasesUpdatesJson = gson.toJson(response);
		return purchasesUpdatesJson;
	}

	public static PromotionsContainer parsePromotionsContainerFromReader(Reader reader) throws Exception{
		Gson gson = new Gson();
		PromotionsContainer promotionsContainer = gson.fromJson(reader, PromotionsContainer.class);
		return promotionsContainer;
	}
	
	public static SMSPurchaseResponse parseSMSPurchaseResponeFromReader(Reader reader) throws Exception
	{
		Gson gson = new Gson();
		SMSPurchaseResponse smsPurchaseResponse = gson.fromJson(reader, SMSPurchaseResponse.class);
		return smsPurchaseResponse;
	}
}
