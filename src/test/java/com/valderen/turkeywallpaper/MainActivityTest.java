/*
 * Drives MainActivity under Robolectric, each test starting from a freshly set-up activity, and
 * checks the toolbar, banner and grid, the rate and share menu actions, and what tapping grid
 * tiles starts. launch resets the static MainActivity.counter and the shadow log before building
 * the activity, because both outlive a single test, and interstitialShown reads that log. tile
 * returns the item view of a bound view holder; findViewHolderForAdapterPosition gives null for an
 * unbound position, which turns into a NullPointerException there.
 */
package com.valderen.turkeywallpaper;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The https store page: the rate fallback opens it, and the share text must contain it.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.valderen.turkeywallpaper";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Toolbar toolbar;

    @Before
    public void launch() {
        // Creates the manifest's PicassoProvider before the activity, doing the system's part, so
        // Picasso is initialised before the activity's setup makes image calls.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        // The counter is static, so it keeps its value from earlier tests in the same run unless
        // reset here.
        MainActivity.counter = 0;
        ShadowLog.clear();
        // setup takes the activity through create, start, resume and visible, so the toolbar menu
        // and grid exist when tests begin.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        toolbar = activity.findViewById(R.id.toolbar);
    }

    /** True once an interstitial has reported that it was shown. */
    static boolean interstitialShown() {
        // Matches the exact message under the MainActivity tag; WallpaperViewTest reuses this
        // check.
        return ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("Interstitial ad displayed."));
    }

    private View tile(int position) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void launchShowsToolbarBannerAndGridOfFifty() {
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        // Two entries, the rateApp and shareApp actions used below.
        assertEquals(2, toolbar.getMenu().size());
        assertEquals(ContextCompat.getColor(activity, R.color.toolbarColor),
                activity.getWindow().getStatusBarColor());
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(50, grid.getAdapter().getItemCount());
    }

    @Test
    public void rateOpensMarketPage() {
        toolbar.getMenu().performIdentifierAction(R.id.rateApp, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // With no package-manager checks, the first attempt, the market scheme, is what gets
        // recorded.
        assertEquals("market://details?id=com.valderen.turkeywallpaper", started.getDataString());
    }

    @Test
    public void rateFallsBackToStorePageWhenNoAppTakesMarket() {
        // With activity checks on, starting an intent no activity resolves throws
        // ActivityNotFoundException. Only the https store intent is given a resolving browser
        // here, so the market intent fails and the activity must fall back to STORE.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);

        toolbar.getMenu().performIdentifierAction(R.id.rateApp, 0);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOffersRecommendationThenShowsInterstitial() {
        toolbar.getMenu().performIdentifierAction(R.id.shareApp, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("choose one", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
        // InterstitialAd calls onAdLoaded inside loadAd and onInterstitialDisplayed inside show,
        // so the display is already logged when the menu action returns.
        assertTrue(interstitialShown());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tapOnTileCountsAndOpensItsWallpaper() throws Exception {
        tile(2).performClick();

        // mList is private; reflection reads the model behind position 2 to get the expected image
        // URL.
        Field list = MainActivity.class.getDeclaredField("mList");
        list.setAccessible(true);
        String url = ((List<Model>) list.get(activity)).get(2).getImages();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperView.class.getName(), started.getComponent().getClassName());
        // IMG_KEY is the extra WallpaperView reads; WallpaperViewTest builds its intent with the
        // same key.
        assertEquals(url, started.getStringExtra("IMG_KEY"));
        assertEquals(1, MainActivity.counter);
    }

    @Test
    public void everyFifthOpenedWallpaperShowsInterstitialOnReturnAndRestartsCount() {
        // Opens tiles 1 to 5, pausing and resuming after each to simulate coming back from the
        // wallpaper screen. The check at the loop's start proves that the first four returns show
        // nothing: counter goes 1, 2, 3, 4 with no ad, and only the fifth return shows one.
        for (int opened = 1; opened <= 5; opened++) {
            assertFalse(interstitialShown());
            tile(opened).performClick();
            controller.pause().resume();
        }
        assertTrue(interstitialShown());
        // Showing the ad puts the count back to 0, so the next ad needs five more opens.
        assertEquals(0, MainActivity.counter);
    }
}
