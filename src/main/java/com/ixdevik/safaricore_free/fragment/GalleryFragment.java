/*
 * Shows one picture full-screen in a zoomable view, with the action bar and button row hidden
 * while it is visible. getInstance puts the file name into the arguments, and onCreate reads it
 * back. onCreateView loads the bitmap through SafariApp and, after the first layout pass, scales
 * it to the view's size. The close button pops the back stack, and onStop shows the button row
 * again.
 */
package com.ixdevik.safaricore_free.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.view.zoom.ZoomableImageView;

public class GalleryFragment extends AppFragment {

    Bitmap bitmap;
    ZoomableImageView imageView;
    String filename;

    private final static String FILENAME = "filename";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs creation through getInstance. Otherwise getArguments() returns null and this line
        // throws.
        filename = getArguments().getString(FILENAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        view.findViewById(R.id.close_gallery).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });
        // The fragment instance can outlive its view, so a bitmap from an earlier view is recycled
        // before a new one is loaded.
        if (bitmap != null) {
            bitmap.recycle();
        }
        imageView = view.findViewById(R.id.image_view);
        bitmap = ((SafariApp) activity.getApplication()).pictureBitmap(filename);
        // The view reports width and height 0 until it is laid out, so scaling waits for the first
        // global layout. Removing the listener keeps it to one run.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                bitmap = resize(bitmap, imageView.getWidth(), imageView.getHeight());
                imageView.setImageBitmap(bitmap);
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        return view;
    }

    /**
     * Scales to the bounding size while keeping the aspect ratio. A wider-than-tall bound matches
     * the height, and any other bound matches the width. Example: a 1000x500 bitmap (ratio 2) in a
     * 1080x1920 view gets width 1080 and height 540. A zero or negative bound returns the bitmap
     * unchanged.
     */
    private static Bitmap resize(Bitmap bm, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float ratio = (float) width / (float) height;
            if ((float) maxWidth / (float) maxHeight > 1) {
                width = (int) ((float) maxHeight * ratio);
                height = maxHeight;
            } else {
                width = maxWidth;
                height = (int) ((float) maxWidth / ratio);
            }
            bm = Bitmap.createScaledBitmap(bm, width, height, true);
        }
        return bm;
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar(0);
        buttonsRowVisibilityManager.hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        imageView.destroyDrawingCache();
        buttonsRowVisibilityManager.show();
    }

    @Override
    ViewGroup initActionBar(int nameId) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }
        return null;
    }

    public static GalleryFragment getInstance(String filename) {
        Bundle args = new Bundle();
        args.putString(FILENAME, filename);
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setArguments(args);
        return galleryFragment;
    }
}
