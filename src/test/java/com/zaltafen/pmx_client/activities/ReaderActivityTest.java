/*
 * Drives ReaderActivity from a cover tapped in MainActivity, against the server AppTestBase runs.
 * It checks which page fragments appear, which edition files get downloaded, and how taps on the
 * pages turn into bus events. Before each test the class registers itself on the event bus to
 * collect hotzone events. After each test every reader it opened is paused, stopped and destroyed.
 * Helpers wait for the pager adapter and for the hotzone layer before reading or tapping. Payment
 * tests set products on InAppBillingService and read which buttons the payment page shows.
 */
package com.zaltafen.pmx_client.activities;

import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.squareup.otto.Subscribe;
import com.zaltafen.pmx_client.AppTestBase;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.fragments.payment.ReaderPaymentPageFragment;
import com.zaltafen.pmx_client.models.edition.Hotzone;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.mvpviews.basepdfpage.PDFBasePageFragment;
import com.zaltafen.pmx_client.mvpviews.hotzonescontainer.HotzonesContainerLayout;
import com.zaltafen.pmx_client.mvpviews.jpgsinglepage.JPGSinglePageFragment;
import com.zaltafen.pmx_client.mvpviews.pdfdoublepage.PDFDoublePageFragment;
import com.zaltafen.pmx_client.mvpviews.pdfsinglepage.PDFSinglePageFragment;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.PreferencesHelper;
import com.zaltafen.pmx_client.utils.ottoevents.ChangePaymentPageTitleEvent;
import com.zaltafen.pmx_client.utils.ottoevents.HotzoneClickedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.HotzonesMissedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest extends AppTestBase {
    /**
     * Hotzone events received from the bus; tapAt clears the list before each tap and reports only
     * the first event.
     */
    private final List<Object> mEvents = new ArrayList<>();
    /**
     * Every reader controller opened in the test, kept so unregister can tear each one down.
     */
    private final List<ActivityController<ReaderActivity>> mReaders = new ArrayList<>();

    @Subscribe public void on(HotzoneClickedEvent e) { mEvents.add(e); }
    @Subscribe public void on(HotzonesMissedEvent e) { mEvents.add(e); }
    @Before public void register() { EventBusProvider.getInstance().register(this); }

    @After public void unregister() {
        EventBusProvider.getInstance().unregister(this);
        for (ActivityController<ReaderActivity> c : mReaders) c.pause().stop().destroy();
    }

    /**
     * Starts the app and taps the cover whose purchase state matches: index 0 if the first cover
     * matches, otherwise index 1. Returns the intent that tap started, which ReaderActivity is
     * then opened with.
     */
    private Intent cover(boolean purchased) throws Exception {
        ListView l = startApp().findViewById(R.id.activity_main_covers_list);
        waitFor(() -> l.getCount() == 2);
        shadowOf(l).performItemClick(((Cover) l.getItemAtPosition(0)).mIsPurchased == purchased ? 0 : 1);
        return waitForStartedActivity();
    }

    private ReaderActivity open(Intent intent) throws Exception {
        ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        mReaders.add(c);
        ReaderActivity a = c.get();
        // The adapter is set asynchronously, so page counts and fragments can only be read once
        // this wait ends.
        waitFor(() -> ((ViewPager) a.findViewById(R.id.activity_reader_view_pager)).getAdapter());
        return a;
    }

    private static int count(ReaderActivity a) {
        return ((ViewPager) a.findViewById(R.id.activity_reader_view_pager)).getAdapter().getCount();
    }

    private static Fragment page(ReaderActivity a) {
        ViewPager p = a.findViewById(R.id.activity_reader_view_pager);
        return (Fragment) p.getAdapter().instantiateItem(p, 0);
    }

    private static HotzonesContainerLayout hotzones(Fragment f) throws Exception {
        ViewGroup v = (ViewGroup) f.getView();
        // Waits until the PDF view has been added and the page view's last child is a hotzone
        // layer with at least one child. Returning null keeps waitFor looping.
        return waitFor(() -> {
            View c = v.getChildAt(v.getChildCount() - 1);
            return ((PDFBasePageFragment) f).isPDFReaderViewAdded() && c instanceof HotzonesContainerLayout
                    && ((ViewGroup) c).getChildCount() > 0 ? (HotzonesContainerLayout) c : null;
        });
    }

    // Taps the page view at a point of the pages (pw wide, 800 high) fitted in it; returns the event that reached the bus.
    private Object tap(Fragment f, int pw, int px, int py) {
        View v = f.getView();
        // Scales a pw by 800 page area to fit the view with its aspect kept, then centres it. For
        // example, in a 480 by 800 view with pw 600: s = min(0.8, 1.0) = 0.8, and the y offset is
        // (800 - 640) / 2 = 80. The point (340, 540) then maps to (272, 512).
        float s = Math.min(v.getWidth() / (float) pw, v.getHeight() / 800f);
        return tapAt(v, (v.getWidth() - pw * s) / 2 + px * s, (v.getHeight() - 800 * s) / 2 + py * s);
    }

    private Object tapAt(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        mEvents.clear();
        // A down and an up at the same point 50 ms apart make a tap, not a drag or a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling a full second of looper time lets handlers posted with a delay run before the
        // events are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return mEvents.isEmpty() ? null : mEvents.get(0);
    }

    private static Hotzone hotzone(Object event) {
        return ((HotzoneClickedEvent) event).mHotzone;
    }

    private static String files() {
        // Sorting makes the string comparable whatever order the directory lists its files in.
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "editions/1").list();
        Arrays.sort(files);
        return Arrays.toString(files);
    }

    @Test
    public void purchasedCoverOpensToItsPdfPagesDownloadedOnce() throws Exception {
        Intent i = cover(true);
        ReaderActivity a = open(i);
        // In portrait each pager item shows one PDF page, so three pages make three items.
        assertEquals(3, count(a));
        assertTrue(page(a) instanceof PDFSinglePageFragment);
        hotzones(page(a));
        assertEquals("[101.pdf, 102.pdf, 103.pdf]", files());
        // Reopening after one page file has been deleted must bring the same three files back.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "editions/1/102.pdf").delete();
        ViewPager p = open(i).findViewById(R.id.activity_reader_view_pager);
        assertEquals("[101.pdf, 102.pdf, 103.pdf]", files());
        p.setCurrentItem(1);
        hotzones((Fragment) p.getAdapter().instantiateItem(p, 1));
        // With the server stopped, a reopened reader must still open from the files on disk and
        // must not finish.
        mServer.stop();
        ReaderActivity again = open(i);
        assertEquals(3, count(again));
        assertFalse(again.isFinishing());
    }

    @Test
    public void tapsReachTheHotzoneUnderThemAndToggleTheVideo() throws Exception {
        Fragment f = page(open(cover(true)));
        HotzonesContainerLayout container = hotzones(f);
        // Point (340, 540) of a 600-wide page lies on the control hotzone of widget 1013; tapping
        // it shows the video view.
        Hotzone control = hotzone(tap(f, 600, 340, 540));
        assertEquals(1013, control.getWidget().mId);
        assertNotNull(control.getWidgetControl());
        assertTrue(container.isVideoViewVisible());
        // while the video plays its controls give way to the widget's own hotzone
        Hotzone video = hotzone(tap(f, 600, 340, 540));
        assertEquals(1013, video.getWidget().mId);
        assertNull(video.getWidgetControl());
        // The second tap hits the widget's own hotzone and hides the video view again.
        assertFalse(container.isVideoViewVisible());
        // While hotzone highlighting is on, a tap on no hotzone posts HotzonesMissedEvent.
        assertTrue(tap(f, 600, 500, 100) instanceof HotzonesMissedEvent);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hotzones_highlighted", false).commit();
        // With the hotzones_highlighted preference off, the same miss posts no event at all.
        assertNull(tap(f, 600, 500, 100));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePairsPdfPagesAndALinkOnTheRightPageOpensItsUrl() throws Exception {
        ReaderActivity a = open(cover(true));
        // Landscape pairs the pages, so three pages become two pager items.
        assertEquals(2, count(a));
        Fragment f = page(a);
        assertTrue(f instanceof PDFDoublePageFragment);
        hotzones(f);
        // The 1200-wide area holds two 600-wide pages, so x 850 is point 250 of the right page,
        // where the link of widget 1021 lies.
        assertEquals(1021, hotzone(tap(f, 1200, 850, 200)).getWidget().mId);
        Intent web = waitForStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:8080/web/info", web.getStringExtra(WebViewActivity.INTENT_KEY_URL));
    }

    @Test
    public void withPdfDisabledThePagesAreJpg() throws Exception {
        Intent i = cover(true);
        // Replacing the profile JSON after the cover tap but before the reader opens makes the
        // reader use JPG pages.
        PreferencesHelper.setProfileJson("{\"pdf_enabled\":false}");
        ReaderActivity a = open(i);
        assertEquals(3, count(a));
        assertTrue(page(a) instanceof JPGSinglePageFragment);
        // In this mode the edition folder holds exactly the three JPG pages and no PDFs.
        assertEquals("[101.jpg, 102.jpg, 103.jpg]", files());
    }

    @Test
    @Config(qualifiers = "land")
    public void aZoomedJpgPageNarrowerThanTheViewMapsTapsOntoItsLink() throws Exception {
        Intent i = cover(true);
        PreferencesHelper.setProfileJson("{\"pdf_enabled\":false}");
        ViewPager p = open(i).findViewById(R.id.activity_reader_view_pager);
        p.setCurrentItem(1);
        Fragment f = (Fragment) p.getAdapter().instantiateItem(p, 1);
        ViewGroup v = (ViewGroup) f.getView();
        // Child 2 is the PhotoView and child 3 the hotzone layer; the wait needs the image set and
        // at least one hotzone.
        PhotoView photo = (PhotoView) v.getChildAt(2);
        waitFor(() -> photo.getDrawable() != null && ((ViewGroup) v.getChildAt(3)).getChildCount() > 0);
        // Zooms to 2x around the view's centre without animation, so the matrix is final once the
        // looper has idled.
        photo.setScale(2f, v.getWidth() / 2f, v.getHeight() / 2f, false);
        shadowOf(Looper.getMainLooper()).idle();
        // the page's left edge, still inset, and a point of its link
        float[] points = {0, 0, 110, 200};
        // Maps image coordinates through the current zoom into view coordinates, so the tap lands
        // on image point (110, 200) whatever the view size.
        photo.getImageMatrix().mapPoints(points);
        // The page's left edge is still right of 0, so the zoomed page is narrower than the view.
        // Tap mapping therefore has to account for the inset.
        assertTrue(points[0] > 0);
        assertEquals(1021, hotzone(tapAt(v, points[2], points[3])).getWidget().mId);
    }

    /**
     * Opens the reader on a cover that has not been bought; the reader then holds a single payment
     * page, whose view is returned.
     */
    private View pay(Intent i) throws Exception {
        ReaderActivity a = open(i);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(a));
        return ((ReaderPaymentPageFragment) page(a)).getView();
    }

    // sms, subscriptions, shop, voucher, login, external login: V shown, - hidden
    private static String buttons(View v) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[] {R.id.reader_payment_fragment_sms_purchase_button, R.id.reader_payment_fragment_store_subscriptions_button,
                R.id.reader_payment_fragment_shop_button, R.id.reader_payment_fragment_voucher_button,
                R.id.reader_payment_fragment_login_button, R.id.reader_payment_fragment_external_login_button}) {
            b.append(v.findViewById(id).getVisibility() == VISIBLE ? 'V' : '-');
        }
        return b.toString();
    }

    @Test
    public void coverNotPurchasedOpensToThePaymentPage() throws Exception {
        InAppBillingService store = InAppBillingService.getInstance();
        // Products and prices the billing service offers; the edition's price appears in the
        // purchase button text.
        store.addProduct("edition_2", "0.99 EUR");
        store.addProduct("subscription_monthly", "4.99 EUR");
        Intent i = cover(false);
        // Runs AsyncTasks inline on the calling thread, so their results are ready without waiting
        // on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        View v = pay(i);
        ImageView image = v.findViewById(R.id.reader_payment_fragment_background_image);
        // Volley's ImageLoader hands its responses on after 100 ms; the fade-in takes 300 ms.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getAlpha() == 1f && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
        });
        // Shown: subscriptions, shop, voucher and login. Hidden: SMS and external login.
        assertEquals("-VVVV-", buttons(v));
        assertEquals("Buy this edition (0.99 EUR)", ((TextView) v.findViewById(R.id.reader_payment_fragment_store_purchase_button)).getText().toString());
        // Posting this event must change the page title to the voucher text.
        EventBusProvider.getInstance().post(new ChangePaymentPageTitleEvent(R.string.reader_payment_voucher));
        assertEquals("Redeem a voucher", ((TextView) v.findViewById(R.id.reader_payment_fragment_title)).getText().toString());
        store.addProduct("subscription_monthly", null);
        store.addProduct("subscription_yearly", null);
        // With no price for either subscription product, a newly opened payment page hides the
        // subscriptions button.
        assertEquals("--VVV-", buttons(pay(i)));
        store.addProduct("subscription_monthly", "4.99 EUR");
        ((Cover) i.getParcelableExtra(ReaderActivity.INTENT_KEY_COVER)).mIsSinglePurchaseRequired = true;
        // Once the cover in the intent requires a single purchase, the shop button is hidden as
        // well. The subscriptions button stays hidden even though the monthly subscription has a
        // price again.
        assertEquals("---VV-", buttons(pay(i)));
    }
}
