/*
 * Stand-in for RxDownloader, which no registry here serves: a small working replacement with only
 * the members the app calls. It really fetches the URL, off the main thread, into the public
 * Downloads directory under the name given, and emits the saved file's path on the main thread.
 */
package com.esafirm.rxdownloader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class RxDownloader {

    public RxDownloader(Context context) {
    }

    public Observable<String> download(String url, String fileName, String mimeType,
                                       boolean showCompletedNotification) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return Observable.fromCallable(() -> {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), fileName);
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return file.getAbsolutePath();
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.from(mainThread::post));
    }
}
