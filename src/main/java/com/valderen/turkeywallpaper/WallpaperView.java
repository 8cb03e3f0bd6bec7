/*
 * Shows one wallpaper full-screen from the URL passed in the "IMG_KEY" extra, with a banner ad and
 * a floating menu to set it as wallpaper, save it or share it. Setting and saving both download
 * the image through RxDownloader into a timestamped file under Constant.FOLDER_NAME. Setting then
 * passes that file through a FileProvider URI to a chooser, while saving reports the outcome and
 * loads an interstitial. Sharing skips the network and copies the displayed bitmap into
 * MediaStore. Storage permission is requested on open and again when saving without it, and
 * onDestroy disposes set-as downloads and releases the ads.
 */
package com.valderen.turkeywallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.esafirm.rxdownloader.RxDownloader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class WallpaperView extends AppCompatActivity {

    FloatingActionButton setWallpaper,shareImage,saveImage;
    FloatingActionMenu floatingActionMenu;
    private ImageButton back;
    /**
     * Request code shared by both requestPermissions calls, so onRequestPermissionsResult can
     * recognize their answers.
     */
    private static final int PERMISSION_REQUEST_CODE = 12102;
    private AdView adView;
    private final String TAG=MainActivity.class.getSimpleName();
    private InterstitialAd interstitialAd;
    /**
     * Holds the set-as download subscriptions so onDestroy can dispose them and their callbacks do
     * not run on a destroyed activity.
     */
    private final CompositeDisposable setAsDownloads=new CompositeDisposable();

    /**
     * Only the first result is checked because each request asks for the single storage
     * permission. An empty array, as when the request is interrupted, counts as denied. Granting
     * does not resume a save tapped earlier; the user has to tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode==PERMISSION_REQUEST_CODE){

            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"Permission Granted",Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this,"Permission Denied",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_view);

        back=findViewById(R.id.btnBack);
        back.setOnClickListener(view -> {finish();
        });

        adView = new AdView(this, getResources().getString(R.string.facebook_banner_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.ad_view_container);
        adContainer.addView(adView);
        adView.loadAd();

        statusBarColorChange();

        // Asked on each opening while not granted. Below API 23 no runtime request is made.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
        }

        ImageView imageView =findViewById(R.id.img);

        // Set by RecyclerviewAdapter; the same URL feeds the display, set-as and save actions.
        String imgUrl=getIntent().getStringExtra("IMG_KEY");
        Picasso.get().load(imgUrl).into(imageView);

        setWallpaper=findViewById(R.id.setWallpaper);
        setWallpaper.setColorNormalResId(R.color.colorLayout);
        setWallpaper.setColorPressedResId(R.color.customLayoutColor);

        shareImage=findViewById(R.id.shareWallpaper);
        shareImage.setColorNormalResId(R.color.colorLayout);
        shareImage.setColorPressedResId(R.color.customLayoutColor);

        saveImage=findViewById(R.id.downloadWallpaper);
        saveImage.setColorNormalResId(R.color.colorLayout);
        saveImage.setColorPressedResId(R.color.customLayoutColor);

        floatingActionMenu=findViewById(R.id.fabMenu);

        // Does not check the storage permission itself; it relies on the request made earlier in
        // onCreate.
        setWallpaper.setOnClickListener(view -> {

            File dir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // With currentTimeMillis() equal to 1000, the name is "DogPro1000.jpg" and the
            // relative name passed to download is "Car_Folder/DogPro1000.jpg". The path built on
            // success is then the Downloads directory plus "/Car_Folder/DogPro1000.jpg".
            String downloadFile="DogPro"+System.currentTimeMillis()+".jpg";
            String TempFile=Constant.FOLDER_NAME+"/"+downloadFile;
            RxDownloader rxDownloader=new RxDownloader(this);
            setAsDownloads.add(rxDownloader.download(imgUrl,TempFile,"image/jpg",true)
                       .subscribe(s -> {
                           // Rebuilt from the same pieces as TempFile rather than taken from the
                           // emitted value, so the two must keep matching.
                           String path=dir.getAbsolutePath()+"/"+Constant.FOLDER_NAME+"/"+downloadFile;

                           Intent setImage=new Intent(Intent.ACTION_ATTACH_DATA);
                           setImage.addCategory(Intent.CATEGORY_DEFAULT);
                           // Hands out a content URI from FileProvider instead of a file path. The
                           // authority must match this app's declared provider, and the read grant
                           // below lets the chosen app open the file.
                           setImage.setDataAndType(FileProvider.getUriForFile(this,getPackageName()+".fileprovider",new File(path)),"image/*");
                           setImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                           setImage.putExtra("mimeType","image/*");
                           startActivity(Intent.createChooser(setImage,"Set As"));
                       }, e -> Toast.makeText(this,"Download Failed",Toast.LENGTH_SHORT).show()));

            // Closes the menu right away; the download continues, and the chooser opens later on
            // success.
            floatingActionMenu.close(true);
        });

        saveImage.setOnClickListener(view -> {

            // Without the permission, the save stops here after asking for it, so the user has to
            // tap save again after granting.
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){

                Toast.makeText(this,"You Should Grant Permission",Toast.LENGTH_SHORT).show();
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
                }
                return;
            }
            else {
                downloadImage(imgUrl);
                floatingActionMenu.close(true);
            }

        });

        shareImage.setOnClickListener(view -> {
            shareImage(imageView);
            floatingActionMenu.close(true);
        });
    }

    @Override
    protected void onDestroy() {
        // Pending set-as downloads are disposed first, so none of their callbacks can start a
        // chooser after the activity ends.
        setAsDownloads.dispose();
        adView.destroy();
        if (interstitialAd!=null){
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Saves the image as a timestamped .png under FOLDER_NAME and reports success or failure with
     * a toast. The interstitial load starts right after subscribing, not after the download
     * finishes. This subscription is not added to setAsDownloads.
     */
    private void downloadImage(String s){

        String downloadFile=Constant.FOLDER_NAME+"/"+"DogPro"+System.currentTimeMillis()+".png";
        RxDownloader rxDownloader=new RxDownloader(this);
        rxDownloader.download(s,downloadFile,"image/png",true)
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Log.d("downloadImage","Path: "+s);
                        Toast.makeText(WallpaperView.this,"Image Downloaded",Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(WallpaperView.this,"Download Failed",Toast.LENGTH_SHORT).show();
                    }
                });
        fullScreenAd();
    }

    /**
     * Shares the bitmap already on screen instead of downloading it again, by inserting it into
     * the media store and sending the returned content URI.
     */
    private void shareImage(ImageView imageView){

        // The image may not have been loaded yet
        if (!(imageView.getDrawable() instanceof BitmapDrawable)){
            return;
        }
        BitmapDrawable bitmapDrawable= (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap=bitmapDrawable.getBitmap();

        // Returns the new item's URI as a string, or null when the insert fails, in which case the
        // share ends without any message.
        String bitmapPath= MediaStore.Images.Media.insertImage(getContentResolver(),bitmap,"title",null);
        if (bitmapPath==null){
            return;
        }
        Uri uri=Uri.parse(bitmapPath);

        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM,uri);
        startActivity(Intent.createChooser(intent,"Share Wallpaper using"));
    }

    /**
     * Uses the same flag order as MainActivity: translucent status off and bar backgrounds on, so
     * the status bar color applies.
     */
    private void statusBarColorChange() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbarColor));
    }

    /**
     * Works like MainActivity.fullScreenAd: each call creates a new interstitial that is shown as
     * soon as it loads, and the field keeps only the latest one for onDestroy.
     */
    private void fullScreenAd(){

        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_Interstitial_id));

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

                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }
}
