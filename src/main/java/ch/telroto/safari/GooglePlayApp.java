package ch.telroto.safari;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.activity.MainActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class GooglePlayApp extends SafariApp {
    public static final String TYPE = "google_play";

    @Override
    public String birdsImagesFolder() {
        return MainActivity.OBB_DIR + getPackageName() + "/birds";
    }

    @Override
    public String mammalsImagesFolder() {
        return MainActivity.OBB_DIR + getPackageName() + "/mammals";
    }

    @Override
    public String footprintsImagesFolder() {
        // Unlike the birds and mammals folders, this path ends with a slash, so a file name can be
        // appended to it directly.
        return MainActivity.OBB_DIR + getPackageName() + "/FootprintsPDF/";
    }

    @Override
    public void initPdfView(PDFView pdfView, String filePath) {
        // Only page 0 is loaded, fitted on both axes, with swipe turned off, so each footprint PDF
        // shows as one fixed page.
        pdfView.fromFile(new File(filePath)).pages(0).defaultPage(0).pageFitPolicy(FitPolicy.BOTH).enableSwipe(false).load();
    }

    @Override
    public void initImageViewPagerItem(ImageView imageView, String imagePath) {
        try {
            // Any exception from the loader is printed and swallowed, so the view is simply left
            // as it was.
            ImageLoader.getInstance().displayImage(imagePath, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Drawable pictureDrawable(String imagePath) {
        return Drawable.createFromPath(imagePath.replace("file://", ""));
    }

    @Override
    public Bitmap pictureBitmap(String imagePath) {
        try {
            return BitmapFactory.decodeFile(imagePath.replace("file://", ""));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getAppType() {
        return TYPE;
    }

    @Override
    public String imagePrefix() {
        return "file://";
    }

    @Override
    public String previewPrefix() {
        return "";
    }
}
