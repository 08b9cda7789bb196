/*
 * Shows one animal's detail page, using the Animal passed in the arguments built by getInstance.
 * onCreateView fills the names, height, region, an HTML description loaded from bundled assets and
 * an image pager. For mammals it also adds foot size, the footprint PDF and a female horns mark.
 * It tells the activity which list is active unless the page was opened from favorites. onResume
 * restores the buttons row and the action bar. onDestroyView releases the pager and cached images.
 */
package com.ixdevik.safaricore_free.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.list.ImagePagerAdapter;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.model.Mammal;
import com.ixdevik.safaricore_free.view.OnSingleClickListener;
import com.ixdevik.safaricore_free.view.SmartViewPager;
import com.ixdevik.safaricore_free.view.VerticalScrollView;
import com.github.barteksc.pdfviewer.PDFView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DetailFragment extends AppFragment {
    
    private final static String ANIMAL = "animal";
    /**
     * Set from the "fromFav" argument; when true, the activity's active list is left unchanged.
     */
    boolean fromFav = false;
    
    Vibrator vibrator;
    
    TextView engName;
    VerticalScrollView scroll;
    WebView detailsView;
    ImageView favorite;
    ImageView info;
    
    SmartViewPager viewPager;
    CirclePageIndicator pageIndicator;
    View root;
    Animal animal;
    String lang;
    RelativeLayout photoLayout;
    OnImageClickListener onImageClickListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from getInstance; otherwise animal is null and onCreateView
        // fails.
        animal = (Animal) getArguments().getSerializable(ANIMAL);
        fromFav = getArguments().getBoolean("fromFav");
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_detail, container, false);
        lang = SettingsFragment.getLang(getActivity());
        
        photoLayout = root.findViewById(R.id.photo_layout);
        favorite = root.findViewById(R.id.favorite);
        info = root.findViewById(R.id.info);
        scroll = root.findViewById(R.id.scroll);
        engName = root.findViewById(R.id.eng_name);
        TextView name = root.findViewById(R.id.name);
        TextView ltName = root.findViewById(R.id.lt_name);
        TextView height = root.findViewById(R.id.height);
    
        viewPager = root.findViewById(R.id.view_pager);
    
        pageIndicator = root.findViewById(R.id.page_indicator);
        detailsView = root.findViewById(R.id.description_web_view);
    
        String directory = "";
        // A type other than Bird or Mammal leaves directory empty, so no description is loaded.
        switch (this.animal.getType()) {
            case Bird: {
                directory = "birds";
                break;
            }
            case Mammal: {
                directory = "mammals";
                break;
            }
        }
        
        try {
            if (!TextUtils.isEmpty(directory)) {
                File file = new File("/" + directory + "/" + animal.getIdentifier() + "/" +  animal.getDescriptionFileName(lang));
                if (detailsView != null) {
                    detailsView.setBackgroundColor(Color.TRANSPARENT);
                    detailsView.setBackgroundResource(R.color.background);
        
                    // The asset folder is listed first so that loadUrl is only called for a
                    // description file that exists. Any IOException is caught below and leaves the
                    // web view blank.
                    List<String> paths = Arrays.asList(getResources().getAssets().list(directory + "/" + animal.getIdentifier()));
                    if (paths.contains(file.getName())) {
                        detailsView.loadUrl("file:///android_asset" + file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        favorite.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Gives quick feedback: a 200 ms vibration and a filled icon, then the outline
                // icon returns after 1000 ms.
                vibrator.vibrate(200);
                favorite.setImageResource(R.drawable.journal_add_fill);
                animal.getDatabaseHelper((SafariApp) getActivity().getApplication()).addFavorites(animal);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        favorite.setImageResource(R.drawable.journal_add);
                    }
                }, 1000);
            }
        });
        
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contentView = scroll.getChildAt(0);
                // Scrolls so the description web view comes into view: content height minus web
                // view height, with a 20 px gap.
                scroll.smoothScrollTo(0, contentView.getHeight() - detailsView.getHeight() - 20);
            }
        });

        engName.setText(String.format("EN: %s", this.animal.getKindOfAnimal("en")));
        ltName.setText(String.format("(%s)", this.animal.getKindOfAnimal("lt")));
        // Any unit setting other than "cm" shows inches.
        if(activity.getUnits().equals("cm")) {
            height.setText(this.animal.getStrHeight());
        } else {
            height.setText(this.animal.getStrHeightInInches());
        }
        // A height string containing "/", or any bird, uses the horizontal arrow icon.
        if (this.animal.getStrHeight().contains("/") || this.animal.getType() == Animal.Type.Bird) {
            ImageView heightImage = root.findViewById(R.id.height_icon);
            heightImage.setImageResource(R.drawable.ic_double_horizontal_arrow);
        }

        // The English name is already shown in the "EN:" line, so this local-language line is
        // hidden for English.
        if (lang.equals("en")) {
            name.setVisibility(View.GONE);
        } else {
            name.setText(String.format("%s: %s", lang.toUpperCase(), this.animal.getKindOfAnimal(lang)));
        }

        if (this.animal.getType() == Animal.Type.Mammal) {
            if (!fromFav) {
                activity.setMammals();
            }
            final Mammal mammal = (Mammal) animal;
            TextView footSize = root.findViewById(R.id.foot_size);
            PDFView footPrint = root.findViewById(R.id.foot_print);

            if (!"cm".equals(activity.getUnits())) {
                try {
                    // The foot size must be a whole number to convert. A parse failure falls back
                    // to the raw text in the catch block.
                    String size = activity.convertToInches(Integer.parseInt(mammal.getFootSize()));
                    footSize.setText(size);
                } catch (Exception e){
                    e.printStackTrace();
                    footSize.setText(mammal.getFootSize());
                }
            } else {
                footSize.setText(mammal.getFootSize());
            }

            if(mammal.getFootprint() != null && !mammal.getFootprint().isEmpty()) {
                try {
                    // The footprint is stored under an .eps name, but the PDF file is loaded, for
                    // example "x.eps" becomes "x.pdf".
                    final String filename = ((SafariApp) activity.getApplication()).footprintsImagesFolder() + mammal.getFootprint().replaceAll("\\.eps$", ".pdf");
                    ((SafariApp) activity.getApplication()).initPdfView(footPrint, filename);
        
                    footPrint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFootprintFragment(v, filename);
                        }
                    });
                    // Returning false leaves touches unconsumed, so the click listener above still
                    // fires.
                    footPrint.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });

                } catch (Exception e) {
                    // If the PDF cannot be set up, the footprint section is hidden rather than
                    // shown empty.
                    e.printStackTrace();
                    hideFootPrintLayout();
                }
            } else {
                hideFootPrintLayout();
            }
            // A "-" value shows the female horns mark, and any other value hides it.
            if (mammal.getFemaleHorns().equals("-")) {
                View mark = root.findViewById(R.id.female_horns_mark);
                mark.setVisibility(View.VISIBLE);
            } else {
                root.findViewById(R.id.female_horns_mark).setVisibility(View.GONE);
            }
            
        } else {
            if (!fromFav) {
                activity.setBirds();
            }
            hideFootPrintLayout();
        }
        
        ImageView region = root.findViewById(R.id.region_icon);
        if (this.animal.getRegion().equals("S")) {
            region.setImageResource(R.drawable.ic_southern);
        } else if (this.animal.getRegion().equals("E")) {
            region.setImageResource(R.drawable.ic_eastern);
        } else {
            // Regions other than "S" or "E" clear the icon.
            region.setImageResource(0);
        }
        viewPager.setAdapter(new ImagePagerAdapter((SafariApp) activity.getApplication(), animal, activity));
        pageIndicator.setViewPager(viewPager);
        
        return root;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume because other fragments may have hidden the row or replaced the
        // action bar.
        buttonsRowVisibilityManager.show();
        initActionBar(R.string.informations);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and removing the pager's views lets the photo pages go with the
        // view, and clearing the loader's memory cache frees their bitmaps.
        if (viewPager != null && photoLayout != null) {
            viewPager.destroyDrawingCache();
            viewPager.setAdapter(null);
            photoLayout.removeAllViews();
        }
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Hides the foot information and its divider, and sets the favorite icon's right margin to
     * zero.
     */
    void hideFootPrintLayout() {
        root.findViewById(R.id.foot_info_layout).setVisibility(View.GONE);
        root.findViewById(R.id.divider).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) favorite.getLayoutParams();
        params.rightMargin = 0;
    }

    void openFootprintFragment(View v, String path) {
        // The footprint path travels to activity.openFragment through the view's tag.
        v.setTag(path);
        activity.openFragment(v);
    }
    
    /**
     * The only path that sets the "animal" and "fromFav" arguments that onCreate reads.
     */
    public static DetailFragment getInstance(Animal animal, boolean fromFav) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ANIMAL, animal);
        bundle.putBoolean("fromFav", fromFav);
        DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(bundle);
        
        return detailFragment;
    }

    public Animal.Type getAnimalType () {
        return animal.getType();
    }
    
    public boolean isFromFav() {
        return fromFav;
    }

    public interface OnImageClickListener {
        void onImageClick(final String imagePath);
    }
}
