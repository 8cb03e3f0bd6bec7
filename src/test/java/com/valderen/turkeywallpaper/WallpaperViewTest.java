/*
 * Exercises WallpaperView against a local HTTP server that serves one small PNG, so image loading,
 * downloading and sharing run over a real connection. Each test calls open with a path, which
 * builds the activity with that URL as IMG_KEY, clears the permission request onCreate records and
 * opens the floating action menu so its buttons can be clicked; /missing.png answers 404 to drive
 * the failure cases. Loads and downloads finish off the main thread, so tests poll with waitFor,
 * which also runs the main looper's posted work. Saved files are looked up under the public
 * Downloads directory's Car_Folder by name pattern.
 */
package com.valderen.turkeywallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.facebook.ads.AdView;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperViewTest {

    private static HttpServer server;
    /**
     * Bytes of the served PNG, compared with saved and shared files to prove they are copied
     * unchanged.
     */
    private static byte[] image;

    private WallpaperView view;
    private FloatingActionMenu menu;

    /** Serves one PNG at /wall.png on this machine; every other path is 404. */
    @BeforeClass
    public static void serveImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 RGB image keeps each response small.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        image = png.toByteArray();
        // Port 0 lets the system pick a free port; open reads the real one back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/wall.png");
            // A length of -1 tells HttpExchange to send no body, as a 404 needs.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            // Closing the body stream ends the exchange on both paths.
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) body.write(image);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void clearLogs() {
        // interstitialShown reads this log, so entries from an earlier test must not count.
        ShadowLog.clear();
    }

    private void open(String path) {
        // Same provider setup as MainActivityTest, needed before Picasso loads the image.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        view = Robolectric.buildActivity(WallpaperView.class, new Intent().putExtra("IMG_KEY", url))
                .setup().get();
        // onCreate's permission request shows as a started activity.
        shadowOf(view).clearNextStartedActivities();
        menu = view.findViewById(R.id.fabMenu);
        // Opening without animation makes isOpened true at once, so tests can check that each
        // button closes it.
        menu.open(false);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds. Each round idles the main looper so
        // results posted there, such as RxDownloader's emissions, are delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the wait.
        assertTrue(done.getAsBoolean());
    }

    private void waitForImage() throws InterruptedException {
        ImageView img = view.findViewById(R.id.img);
        // The ImageView holding a BitmapDrawable shows that the fetched image has been set.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
    }

    private static File downloaded(String extension) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Car_Folder");
        // Accepts names such as DogPro123.png; listFiles returns null when the folder does not
        // exist, which gives null here, as an empty folder does.
        File[] files = folder.listFiles((dir, name) -> name.matches("DogPro\\d+\\." + extension));
        return files == null || files.length == 0 ? null : files[0];
    }

    private Intent chooser(String title) {
        // Unwraps the chooser after checking its title and returns the intent it offers.
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsImageBannerAndBackButtonAndAsksForStorage() throws Exception {
        open("/wall.png");
        waitForImage();
        LinearLayout banner = view.findViewById(R.id.ad_view_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(ContextCompat.getColor(view, R.color.toolbarColor),
                view.getWindow().getStatusBarColor());
        // onCreate asks for storage permission even before any button is pressed.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(view).getLastRequestedPermission().requestedPermissions);

        view.findViewById(R.id.btnBack).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void setAsDownloadsTheImageThenOffersItToSetAs() throws Exception {
        // As on a device, Downloads is under the external storage root that FileProvider serves.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(null).toPath());
        open("/wall.png");
        view.findViewById(R.id.setWallpaper).performClick();
        assertFalse(menu.isOpened());

        // The download runs in the background, so the chooser only appears after it completes.
        waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent attach = chooser("Set As");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Set As saves the file as jpg while Save uses png, yet the bytes equal the PNG served,
        // because the downloader copies the response as it is.
        File file = downloaded("jpg");
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        // Another app gets a content URI it may read, not a bare path.
        assertEquals("content", attach.getData().getScheme());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream shared = view.getContentResolver().openInputStream(attach.getData())) {
            assertArrayEquals(image, shared.readAllBytes());
        }
    }

    @Test
    public void failedDownloadsAreToldAndOfferNothing() throws Exception {
        // Granted in advance so the downloads are not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("/missing.png");
        view.findViewById(R.id.setWallpaper).performClick();
        view.findViewById(R.id.downloadWallpaper).performClick();

        // One failure toast for each of the two clicks.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Image Downloaded"));
        // A failed download must start no chooser.
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void saveWithPermissionDownloadsTheImageAndToasts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("/wall.png");
        view.findViewById(R.id.downloadWallpaper).performClick();
        assertFalse(menu.isOpened());

        waitFor(() -> "Image Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(image, Files.readAllBytes(downloaded("png").toPath()));
        // A successful save also shows an interstitial.
        assertTrue(MainActivityTest.interstitialShown());
    }

    @Test
    public void saveWithoutPermissionAsksAgainAndSavesNothing() throws Exception {
        open("/wall.png");
        view.findViewById(R.id.downloadWallpaper).performClick();

        assertTrue(ShadowToast.showedToast("You Should Grant Permission"));
        // The new request, made while onCreate's is pending, is answered at once as cancelled.
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // Gives any download that did start time to write a file before the absence check.
        Thread.sleep(200);
        assertNull(downloaded("png"));
    }

    @Test
    public void shareSendsTheShownImage() throws Exception {
        open("/wall.png");
        waitForImage();
        view.findViewById(R.id.shareWallpaper).performClick();

        Intent send = chooser("Share Wallpaper using");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shown image is shared through a content URI.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://"));
        assertFalse(menu.isOpened());
    }

    @Test
    public void shareBeforeTheImageHasLoadedDoesNothing() {
        open("/missing.png");
        view.findViewById(R.id.shareWallpaper).performClick();
        // With the 404 path no image is ever loaded, so there is nothing to share.
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void permissionAnswerIsToasted() {
        open("/wall.png");
        // Reuses onCreate's request code so the answers reach the same handling a real reply
        // would.
        int code = shadowOf(view).getLastRequestedPermission().requestCode;
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        view.onRequestPermissionsResult(code, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        view.onRequestPermissionsResult(code, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // Cancelled: empty arrays.
        view.onRequestPermissionsResult(code, new String[0], new int[0]);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }
}
