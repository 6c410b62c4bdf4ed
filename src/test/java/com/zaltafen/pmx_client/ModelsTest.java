/*
 * Exercises the model, parsing, storage and image helpers directly, without any activity, against
 * the server run by AppTestBase. Server JSON is parsed through GsonHelper into Profile, User and
 * Cover objects. Those objects are round-tripped through JSON and Parcel and saved and read back
 * through DatabaseHelper. Asynchronous helpers are awaited through small listener adapters: each
 * puts its result, or the exception, into a one-element array that waitFor polls. Page images are
 * written as AES-encrypted files to the paths FileHelper gives, then decrypted and joined by
 * BitmapLoader.
 */
package com.zaltafen.pmx_client;

import static org.junit.Assert.*;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.widget.ImageView;

import com.zaltafen.pmx_client.database.*;
import com.zaltafen.pmx_client.enums.WidgetType;
import com.zaltafen.pmx_client.exceptions.json.*;
import com.zaltafen.pmx_client.listener.*;
import com.zaltafen.pmx_client.models.edition.*;
import com.zaltafen.pmx_client.models.profile.*;
import com.zaltafen.pmx_client.models.user.User;
import com.zaltafen.pmx_client.utils.*;
import com.zaltafen.pmx_client.utils.io.*;
import com.zaltafen.server.communication.ServerUrlHolder;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;
import java.util.*;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelsTest extends AppTestBase {
    /**
     * Base of every link the server returns; port 8080 is the one AppTestBase starts the server
     * on.
     */
    private static final String B = "http://localhost:8080";

    private User mUser;

    /**
     * Must run before any other server call. It sets the API URLs, creates an account and installs
     * its token, then parses the profile JSON fetched with that token. The created User stays in
     * mUser so tests can check its links.
     */
    private Profile profile() throws Exception {
        ServerUrlHolder.setApiUrls(ServerHelper.getApiUrls());
        mUser = ServerHelper.createOrUpdateAccount("{\"device\":{\"platform\":\"android\"}}");
        ServerHelper.setAuthToken(mUser.mToken);
        return GsonHelper.parseProfileFromReader(new StringReader(ServerHelper.getProfileJson()));
    }

    @Test
    public void serverJsonParsesIntoModels() throws Exception {
        Profile profile = profile();
        assertEquals(B + "/subscriptions", mUser.mSubscriptionsUrl);
        assertEquals(B + "/push_tokens", profile.getGCMRegisterIdUrl());
        assertEquals(B + "/categories/1", profile.getCategoriesFromJson().get(0).mSelfUrl);
        assertEquals("subscription_yearly", profile.getSubscriptionTypesFromJson().get(1).mGoogleProductId);
        assertEquals(1767225600000L, profile.mEarliestPublishDate.getTime());
        assertTrue(profile.getPromotedCovers().isEmpty());
        // The cover at index 1 is the one the server gives a shop block and a publish date.
        Cover cover = ServerHelper.getCovers(profile.getCoversUrl()).getCovers().get(1);
        assertEquals(B + "/images/cover2.jpg", cover.mImageUrl);
        assertEquals(B + "/covers/2", cover.mSelfUrl);
        // The string form of the date must be exactly Utils.formatDate applied to mPublishedAt.
        assertEquals(Utils.formatDate(cover.mPublishedAt), cover.mPublishedAtAsString);
        assertEquals("Shop", cover.getShop().mButtonText);
        String json = GsonHelper.parseCoverToJson(cover);
        // Serialising, parsing and serialising again must give identical JSON, so no field is lost
        // along the way.
        assertEquals(json, GsonHelper.parseCoverToJson(GsonHelper.parseCoverFromJson(json)));
        // json.substring(1) drops the opening brace, so search_results becomes the first field of
        // the same cover object.
        cover = GsonHelper.parseCoverFromJson("{\"search_results\":[{\"page_number\":2,\"text\":\"hit\"}]," + json.substring(1));
        Parcel parcel = Parcel.obtain();
        cover.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, otherwise createFromParcel would start after
        // the written data.
        parcel.setDataPosition(0);
        Cover back = Cover.CREATOR.createFromParcel(parcel);
        assertEquals(B + "/editions/2/request", back.mEditionRequestUrl);
        assertEquals(cover.mPublishedAt, back.mPublishedAt);
        assertEquals("hit", back.getSearchResults().get(0).mText);
        // A null publish date must come back out of the parcel as null rather than as some default
        // date.
        cover.mPublishedAt = null;
        parcel = Parcel.obtain();
        cover.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(Cover.CREATOR.createFromParcel(parcel).mPublishedAt);
    }

    @Test
    public void missingHalBlocks() throws Exception {
        // A profile holding only an id has neither _links nor _embedded. Each link getter throws
        // LinkNotInJsonException and subscription types throw DataNotInJsonException. Categories
        // and promoted covers fall back to empty lists instead.
        Profile p = GsonHelper.parseProfileFromReader(new StringReader("{\"id\":1}"));
        for (ThrowingRunnable getter : new ThrowingRunnable[] {p::getIconUrl, p::getCoversUrl, p::getVouchersUrl,
                p::getGCMRegisterIdUrl, p::getSearchUrl, p::getPromotionUrl}) {
            assertThrows(LinkNotInJsonException.class, getter);
        }
        assertThrows(DataNotInJsonException.class, p::getSubscriptionTypesFromJson);
        assertTrue(p.getCategoriesFromJson().isEmpty());
        assertTrue(p.getPromotedCovers().isEmpty());
        // A user without links still parses; its subscriptions URL stays null.
        assertNull(GsonHelper.parseUserFromReader(new StringReader("{\"token\":\"t\"}")).mSubscriptionsUrl);
        // The first cover has only a self link and the second has no links at all. Both still take
        // mImageUrl from cover_url, and any link that is absent leaves its field null.
        List<Cover> covers = GsonHelper.parseCoversContainerFromReader(new StringReader("{\"_embedded\":{\"covers\":["
                + "{\"id\":1,\"cover_url\":\"c\",\"_links\":{\"self\":{\"href\":\"s\"}}},{\"id\":2,\"cover_url\":\"c\"}]}}")).getCovers();
        assertEquals("c", covers.get(0).mImageUrl);
        assertEquals("s", covers.get(0).mSelfUrl);
        assertNull(covers.get(0).mEditionRequestUrl);
        assertEquals("c", covers.get(1).mImageUrl);
        // An object without _embedded gives an empty cover list rather than throwing.
        assertTrue(GsonHelper.parseCoversContainerFromReader(new StringReader("{}")).getCovers().isEmpty());
    }

    /**
     * Turns a listener-based call into a return value: success stores the result and failure
     * stores the exception, so callers tell them apart by type. A task that finishes with null
     * keeps waitFor looping until it times out.
     */
    private static Object async(Consumer<AutomaticInvokerTaskListener> call) throws Exception {
        Object[] result = {null};
        call.accept(new AutomaticInvokerTaskListener() {
            public void onTaskFinished(Object o) {
                result[0] = o;
            }

            public void onTaskFailed(Exception e) {
                result[0] = e;
            }
        });
        return waitFor(() -> result[0]);
    }

    @Test
    public void coversPagesAndWidgetsAreStored() throws Exception {
        List<Cover> covers = ServerHelper.getCovers(profile().getCoversUrl()).getCovers();
        // The assertions below expect this cover, now dated at epoch 0, at index 1 of the list
        // read back from the database.
        covers.get(0).mPublishedAt = new Date(0);
        // Saving the same covers and the same edition twice must not duplicate them: exactly two
        // covers are read back.
        for (int i = 0; i < 2; i++) {
            DatabaseHelper.saveCovers(covers);
            // Requests the edition through the cover's request link, fetches the edition JSON it
            // points to, and stores that JSON. The pages and widgets queried below come from this
            // step.
            DatabaseHelper.saveEdition(ServerHelper.getEdition(ServerHelper.requestEdition(covers.get(0).mEditionRequestUrl).mEditionJsonUrl));
        }
        List<Cover> stored = DatabaseHelper.getCovers();
        assertEquals(2, stored.size());
        assertEquals("Shop", stored.get(0).getShop().mButtonText);
        assertEquals(B + "/editions/1/request", stored.get(1).mEditionRequestUrl);
        // The stored cover without shop data throws instead of returning null.
        assertThrows(DataNotInJsonException.class, stored.get(1)::getShop);
        List<Page> pages = DatabaseHelper.getPagesOfEdition(1);
        assertEquals(3, pages.get(2).mNumber);
        assertEquals(B + "/images/cover2.jpg", async(l -> AsyncDatabaseHelper.getFirstPageUrlOfEdition(2, l)));
        // For an edition with no stored pages, the helper reports a NullPointerException through
        // onTaskFailed, and async returns that exception.
        assertTrue(async(l -> AsyncDatabaseHelper.getFirstPageUrlOfEdition(3, l)) instanceof NullPointerException);
        // Returns one widget list per page for the two page ids passed.
        List<List<Widget>> widgets = (List<List<Widget>>) async(l -> AsyncDatabaseHelper.getAllWidgetsOfDoublePage(
                pages.get(0).mId, pages.get(1).mId, l));
        assertEquals(1, widgets.get(1).size());
        Widget video = widgets.get(0).get(2);
        assertEquals(WidgetType.VIDEO, video.getType());
        assertEquals(1, video.getWidgetControls().size());
        assertEquals(320, video.getWidgetControls().get(0).mX);
    }

    /**
     * Writes content to FileHelper's path for page id of edition 7 and returns that path. When
     * isEncrypted is set, the content is first encrypted with AES/ECB/PKCS5Padding under the
     * branding's page key. DecryptedByteArrayOutputStream and BitmapLoader must read files written
     * this way.
     */
    private static String pageFile(long id, byte[] content, boolean isEncrypted) throws Exception {
        Page page = new Page();
        page.mId = id;
        page.mEditionId = 7;
        String path = FileHelper.getPathToPage(page, false);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Branding.getString("page_encryption_key").getBytes("UTF-8"), "AES"));
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(isEncrypted ? cipher.doFinal(content) : content);
        }
        return path;
    }

    /**
     * Encodes a bitmap of one solid colour as PNG bytes, so page sizes and pixel colours are known
     * in advance.
     */
    private static byte[] png(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns the Bitmap handed to onBitmapLoaded, or the string "failed" from
     * onBitmapLoadingFailed, whichever callback arrives first.
     */
    private static Object load(ImageView view, String... paths) throws Exception {
        Object[] result = {null};
        BitmapLoader.loadDecryptedPageBitmap(view, null, new BitmapTaskListener() {
            public void onBitmapLoaded(Bitmap bitmap) {
                result[0] = bitmap;
            }

            public void onBitmapLoadingFailed() {
                result[0] = "failed";
            }
        }, paths);
        return waitFor(() -> result[0]);
    }

    @Test
    public void encryptedPagesAreDrawnSideBySide() throws Exception {
        byte[] red = png(2, 3, Color.RED);
        String left = pageFile(1, red, true);
        // Decrypting the file must give back the exact PNG bytes that were written.
        assertArrayEquals(red, new DecryptedByteArrayOutputStream(left).toByteArray());
        Cover cover = new Cover();
        cover.mEditionId = 7;
        // After a page file of edition 7 has been written, updateDownloadStatus marks the cover as
        // downloaded.
        cover.updateDownloadStatus();
        assertTrue(cover.isDownloaded());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap both = (Bitmap) load(view, left, pageFile(2, png(4, 5, Color.BLUE), true));
        assertSame(both, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // The two pages are joined side by side: width 2 + 4 = 6, and height that of the taller
        // page, 5.
        assertEquals(6, both.getWidth());
        assertEquals(5, both.getHeight());
        assertEquals(Color.RED, both.getPixel(1, 2));
        // The red page is only 3 pixels high, so its column at row 4 stays transparent (0). The
        // blue page on the right fills row 4 at x 5.
        assertEquals(0, both.getPixel(1, 4));
        assertEquals(Color.BLUE, both.getPixel(5, 4));
        // A plain PNG written without encryption cannot be decrypted as AES with padding, so
        // loading it reports failure.
        assertEquals("failed", load(view, pageFile(3, red, false)));
    }
}
