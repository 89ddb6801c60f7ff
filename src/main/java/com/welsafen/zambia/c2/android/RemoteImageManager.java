/*
 * Loads an image from a URL into an ImageView on its own new thread, storing the bytes in a cache
 * file named from the URL so a later request for the same URL decodes that file without
 * downloading. The object returned by addImage can be cancelled, which ends the copy loop and
 * keeps the bitmap from being set.
 */
package com.welsafen.zambia.c2.android;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads images to cache files and shows them in their views.
 */
public class RemoteImageManager {

    private static RemoteImageManager instance;

    public static RemoteImageManager getInstance() {
        if (instance == null) instance = new RemoteImageManager();
        return instance;
    }

    public RemoteImageObject addImage(ImageView imageView, String url) {
        RemoteImageObject image = new RemoteImageObject(imageView, url);
        new Thread(image).start();
        return image;
    }

    public static class RemoteImageObject implements Runnable {
        public String filepath;
        private final ImageView imageView;
        private final String url;
        /**
         * volatile because cancel is called on the caller's thread while run and the posted task
         * read the flag on other threads.
         */
        private volatile boolean cancelled = false;

        RemoteImageObject(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
            // The name is "img_" plus the hex of url.hashCode(), so the same URL maps to the same
            // file in the app's cache directory on every call.
            this.filepath = new File(imageView.getContext().getCacheDir(), "img_" + Integer.toHexString(url.hashCode())).getAbsolutePath();
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            File file = new File(filepath);
            try {
                if (!file.exists()) {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0 && !cancelled) out.write(buffer, 0, n);
                    out.close();
                    in.close();
                }
            } catch (Exception e) {
                file.delete();
                return;
            }
            if (cancelled) return;
            // post hands the decode and setImageBitmap to the view's UI thread, where Android
            // requires view changes; cancelled is checked again there because cancel may arrive
            // while the task waits in the queue.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) imageView.setImageBitmap(BitmapFactory.decodeFile(filepath));
                }
            });
        }
    }
}
