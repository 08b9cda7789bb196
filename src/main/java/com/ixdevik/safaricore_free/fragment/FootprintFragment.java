/*
 * Displays a PDF, named in the fragment's arguments, in a PDFView. getInstance stores the name
 * under FILENAME, and onCreateView reads it back and passes the view and name to the app's
 * initPdfView. If the arguments or the name are null or empty, no document is loaded and the view
 * stays blank.
 */
package com.ixdevik.safaricore_free.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevik.safaricore_free.R;
import com.github.barteksc.pdfviewer.PDFView;

public class FootprintFragment extends AppFragment {

    /**
     * Bundle key shared by getInstance and onCreateView.
     */
    private final static String FILENAME = "filename";

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_footprint must be a PDFView, or this cast throws.
        PDFView rootView = (PDFView) inflater.inflate(R.layout.fragment_footprint, container, false);
        Bundle args = getArguments();
        if (args != null) {
            String sourceName = args.getString(FILENAME);
            if (sourceName != null && !sourceName.isEmpty()) {
                app.initPdfView(rootView, sourceName);
            }
        }

        initActionBar(R.string.footprint);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static FootprintFragment getInstance(String sourceName) {
        Bundle args = new Bundle();
        args.putString(FILENAME, sourceName);
        FootprintFragment footprintFragment = new FootprintFragment();
        footprintFragment.setArguments(args);
        return footprintFragment;
    }
}
