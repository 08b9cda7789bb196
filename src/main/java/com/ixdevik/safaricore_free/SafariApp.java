/*
 * Application base class shared by the app builds: at start-up it makes sure a footprint folder
 * exists in the cache directory and routes saved instance state through Icepick by way of Bridge.
 * Subclasses supply the storage folders, URI prefixes and image and PDF loading, which the rest of
 * the app reaches through this type.
 */
package com.ixdevik.safaricore_free;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;

import icepick.Icepick;

import java.io.File;

public abstract class SafariApp extends Application {
    public static final String FOOTPRINT_FOLDER = "FootprintsPDF";

    @Override
    public void onCreate() {
        super.onCreate();
        // Footprint folder inside the app's cache directory
        File dir = new File(getCacheDir(), FOOTPRINT_FOLDER);
        // The boolean result is ignored; mkdir also returns false when the folder already exists,
        // as it does on every launch after the first.
        dir.mkdir();
        // Bridge hands each save and restore to Icepick, so any state kept this way depends on
        // this setup having run first in onCreate.
        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void saveInstanceState(Object target, Bundle state) {
                Icepick.saveInstanceState(target, state);
            }

            @Override
            public void restoreInstanceState(Object target, Bundle state) {
                Icepick.restoreInstanceState(target, state);
            }
        });
    }

    public abstract String getAppType();

    public abstract String birdsImagesFolder();

    public abstract String footprintsImagesFolder();

    public abstract String mammalsImagesFolder();

    public abstract void initPdfView(PDFView pdfView, String filePath);

    public abstract void initImageViewPagerItem(ImageView imageView, String imagePath);

    public abstract Drawable pictureDrawable(String imagePath);

    public abstract Bitmap pictureBitmap(String imagePath);

    public abstract String imagePrefix();

    public abstract String previewPrefix();
}
