/*
 * Shows a shuffled three-column grid of remote wallpaper images, with a banner ad, a toolbar menu
 * for rating and sharing the app, and occasional full-screen ads. onCreate sets up the toolbar and
 * banner, then imageDetail builds the URL list and hands it to RecyclerviewAdapter. Clicking an
 * item opens WallpaperView and increments the static counter. When the user comes back, onResume
 * reads that counter to decide whether to load an interstitial, and fullScreenAd shows each
 * interstitial as soon as it finishes loading. onDestroy releases the banner and the most recently
 * created interstitial.
 */
package com.valderen.turkeywallpaper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Log tag for the interstitial callbacks; it holds the simple class name "MainActivity".
     */
    private final String TAG=MainActivity.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * Null until fullScreenAd first runs. Each call replaces it, so it holds only the latest
     * interstitial, which is the one onDestroy releases.
     */
    private InterstitialAd interstitialAd;
    private RecyclerView recyclerView;
    private RecyclerviewAdapter adapter;
    /**
     * Keeps the shuffled order in one list, which the adapter reads by position.
     */
    private List<Model> mList;
    /**
     * Counts wallpapers opened since the last interstitial. RecyclerviewAdapter increments it on
     * each click, and onResume resets it to zero once it reaches five. Because it is static, it
     * survives this activity being recreated while the process lives.
     */
    public static int counter;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.inflateMenu(R.menu.main_menu);

        // The ad SDK is initialized before the banner below is created and loaded.
        AudienceNetworkAds.initialize(this);
        // The banner is added to its container before loadAd, so it already has a place in the
        // layout when content arrives; onDestroy must call destroy on it.
        adView = new AdView(this, getResources().getString(R.string.facebook_banner_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        // Returning true marks every menu click as handled, including ids that neither case
        // matches.
        toolbar.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()){
                case R.id.rateApp:
                    rateApp();
                    break;

                case R.id.shareApp:
                    shareApp();
                    // Runs after the chooser has been started, so the interstitial loads behind it
                    // and appears whenever loading completes.
                    fullScreenAd();
                    break;
            }
            return true;
        });
        statusBarColorChange();
        // Runs last, so the status bar and banner are set up before the grid's adapter starts
        // loading images.
        imageDetail();
    }

    /**
     * Builds the fixed list of image URLs, shuffles it and attaches it to the grid. It is called
     * once per onCreate, so each new activity instance gets a fresh random order.
     */
    private void imageDetail(){

        recyclerView=findViewById(R.id.recyclerview);
        // The list never changes size after the adapter is set, so item changes do not need to
        // resize the RecyclerView.
        recyclerView.setHasFixedSize(true);

        // Three columns: with the 50 entries below, the grid fills 16 full rows and ends with a
        // row of two images.
        GridLayoutManager manager=new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(manager);

        mList=new ArrayList<>();
        mList.add(new Model("https://i.pinimg.com/564x/b2/fc/6e/b2fc6e0c25a9d8c3959648e278eea2c5.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/5d/0f/b6/5d0fb6e07df7659bde8c7dc86f66f516.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/0c/8f/28/0c8f28ec3c5d52f4e1b9b0096662ff24.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/55/b4/b2/55b4b2b260cde085c993dceb6bdaefca.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/e9/cc/ac/e9ccac50eea1130a889dce5f6c19084e.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/e9/cc/ac/e9ccac50eea1130a889dce5f6c19084e.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/07/41/5d/07415df1510f86bc02aeaddde0524c94.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/55/f2/db/55f2dbe1f379d8a787b0c9ba0b5c8730.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/64/10/cc/6410cca346e25e3ebb67a57c057cf769.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/1e/d8/12/1ed812e873448c71b582629109e38261.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/1e/d8/12/1ed812e873448c71b582629109e38261.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/1e/d8/12/1ed812e873448c71b582629109e38261.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/df/76/fa/df76fa7e156b0641a55e8c463b822222.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/2a/bd/33/2abd33df218ec1c3d5e8d9b45cb83cef.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/be/85/6a/be856ae63a7e3f5d645d3ae1492e57eb.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/e9/36/08/e936085d588823aa2a0261d6588fea48.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/c6/6a/66/c66a666e41bac70c9b1f7756142afde1.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/f3/bb/b9/f3bbb950097be26083f90816fefcd387.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/19/64/39/19643951e9fe8655a21e29dd04e489a3.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/1e/f2/e8/1ef2e8d4f86be51ecc5440789aaef745.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/e5/03/9f/e5039f7be90488e8d949037d92024c43.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/fc/48/8f/fc488fec423f46a2459e50ae065ed164.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/c4/52/b1/c452b12710dfefa7b7f973a472f65885.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/27/7a/17/277a17d240eafe9932df25dfbef085ec.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/27/7a/17/277a17d240eafe9932df25dfbef085ec.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/59/06/ca/5906ca6d3154e6ac73d7436539ffcb93.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/5c/2c/eb/5c2ceb90cfe25fdaafcf17a33ddafdc8.jpg"));

        mList.add(new Model("https://i.pinimg.com/564x/39/d3/5a/39d35a13bf98a8e9d4c032ba270483b2.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/a2/d3/69/a2d3692350a929d1e8bf113f80eb0fb3.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/37/7f/2b/377f2b51bb4f46f252d599465a3de05a.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/90/2a/ba/902abaf68417154c581e527d5a2914bc.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/56/55/43/56554360d5fe2b7a1dd74655dcfe5dcb.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/49/7e/d4/497ed4c878a83e8da50d2df7161a427b.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/c8/70/b9/c870b9b76765c5c39ccbf789d7f2b384.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/c8/70/b9/c870b9b76765c5c39ccbf789d7f2b384.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/e7/93/20/e793201f9fd7a919e347fbdd09a1058d.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/76/4a/62/764a625785fffc1264192ee1bfa31995.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/44/8b/ed/448bed705adbef72558b6e21ce7953d2.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/39/98/ff/3998ff053496e3da0bf94e75c3130d6b.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/da/ba/65/daba65c0d069cc4d320bc51aee7788da.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/ef/60/80/ef6080fa552ab39830b9912a6c6e5b3d.jpg"));

        mList.add(new Model("https://i.pinimg.com/564x/e4/bb/13/e4bb137a9158cd372cf3b74e9ab36efc.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/9f/6a/bc/9f6abc83c881e0eb6f501388f67d2759.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/2c/8b/cc/2c8bcc0e0bda92dfc7fcf343a9b8bd23.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/36/a9/84/36a984a9b7807d101f866c6bcf423283.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/6f/1d/e2/6f1de290857fdd9c1e8d7bdc901a4087.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/9c/17/3a/9c173a6533cb23f9d2937df13785a366.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/58/24/f5/5824f5a5a1d59affcb7a334d7328ece7.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/a0/2c/a6/a02ca685f61f8530e790ff6673cca630.jpg"));
        mList.add(new Model("https://i.pinimg.com/564x/de/a9/95/dea9959477619e15fa29c212c40fff6d.jpg"));

        // The shuffle happens before the adapter is built, so the positions the adapter binds and
        // the URLs it passes on click both come from this shuffled order.
        Collections.shuffle(mList);
        adapter=new RecyclerviewAdapter(mList,this);
        recyclerView.setAdapter(adapter);
    }
    /**
     * The translucent-status flag has to be cleared and system bar background drawing enabled
     * before setStatusBarColor has any visible effect.
     */
    private void statusBarColorChange() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbarColor));
    }

    /**
     * Opens a share chooser with plain text that holds the app's store page address, built from
     * getPackageName(). Any exception while building or starting it is caught and dropped, in
     * which case the menu tap does nothing.
     */
    private void shareApp(){
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
            String sAux = "\nLet me recommend you this application\n\n";
            // The web store page address ends with "id=" followed by the package name, so the
            // shared text always points at whatever package this build runs as.
            sAux = sAux + "https://play.google.com/store/apps/details?id="+getPackageName()+"\n\n";

            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch(Exception e) {
        }
    }

    /**
     * Tries the market: scheme first so a store app opens the listing. When no app handles that
     * scheme, startActivity throws ActivityNotFoundException and the same listing opens as a web
     * page instead. The fallback startActivity has no guard of its own.
     */
    private void rateApp(){
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * Creates a new interstitial, registers a listener whose onAdLoaded shows it immediately, and
     * starts loading. If loading fails, nothing is shown and onError only logs the message.
     */
    private void fullScreenAd(){

        // Replaces any earlier interstitial held in the field.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_Interstitial_id));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        // The listener is attached through the load config, so its callbacks, including the show
        // in onAdLoaded, fire for this load.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show an interstitial after every fifth opened wallpaper
        if (MainActivity.counter>=5){
            // Example: opening five wallpapers raises counter to 5. On returning after the fifth,
            // this check starts an ad load and sets counter to 0, so the next ad needs five more
            // opens. On first launch counter is 0 and nothing happens.
            fullScreenAd();
            // The reset happens right after the load starts, not after the ad is shown, so a
            // failed load still uses up the five opens.
            MainActivity.counter=0;
        }

    }

    @Override
    protected void onDestroy() {
        // The banner always exists after onCreate, so it is destroyed unconditionally. The
        // interstitial is created only after a share or a fifth opened wallpaper, hence the null
        // check.
        adView.destroy();
        if (interstitialAd!=null){
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
