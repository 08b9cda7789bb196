/*
 * Shows one animal category, mammals or birds, either as a grid of items or as a flat list of
 * matching animals while a search or filter is active. The category comes from the database helper
 * of the first animal passed in the arguments. The search box, the filter panels and the filter
 * icon all feed one query path: each change updates a static filter for the current type, asks the
 * database helper for matching animals and gives them to the list adapter. The grid comes back
 * only when the search text is empty and the current type's filter is null or empty. Search text,
 * both filters, the localized filter text and the applied flag are static, so they outlive
 * fragment instances and are shared between the mammal and bird screens. onPause saves the scroll
 * position and onResume restores it, along with the grid adapter, the filter views and the
 * keyboard focus; onStop recycles the bitmaps of rows still on screen.
 */
package com.ixdevik.safaricore_free.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.database.BirdsDatabase;
import com.ixdevik.safaricore_free.database.DatabaseHelper;
import com.ixdevik.safaricore_free.database.MammalsDatabase;
import com.ixdevik.safaricore_free.database.filter.BirdFilter;
import com.ixdevik.safaricore_free.database.filter.Filter;
import com.ixdevik.safaricore_free.database.filter.MammalFilter;
import com.ixdevik.safaricore_free.list.BaseListAdapter;
import com.ixdevik.safaricore_free.list.GridAdapter;
import com.ixdevik.safaricore_free.list.GridItem;
import com.ixdevik.safaricore_free.list.ListAdapter;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.utils.StoreManager;
import com.ixdevik.safaricore_free.view.BirdFilterView;
import com.ixdevik.safaricore_free.view.ExtendedEditText;
import com.ixdevik.safaricore_free.view.FilterView;
import com.ixdevik.safaricore_free.view.MammalFilterView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Listens to both filter views and is refreshed from outside through Update().
 */
public class GridFragment extends AppFragment implements FilterView.OnFilterClickListener, UpdatableFragement {
    public static final String ANIMALS = "animals";
    private static final String GRID_ITEMS = "grid_items";
    private static final String SEARCH_HINT = "search_hint";

    /**
     * Static, so the mammal and bird screens share one search string; nullFilter resets it to
     * empty.
     */
    static String searchText;
    /**
     * Static filter for the mammal screen, created lazily by buildFilter, replaced by
     * onFilterClick and cleared by onCloseFilter or nullFilter.
     */
    static MammalFilter mammalFilter;

    List<Animal> animals;
    ListView listView;
    ViewGroup root;
    LinearLayout filtersRow;
    ImageView clearImageView;
    ExtendedEditText searchEditText;
    /**
     * Captured in onStop and read in onResume to give the search box its focus back.
     */
    boolean searchEditTextFocused;

    /**
     * String resource id read from the arguments and used as the search box hint.
     */
    int searchHintId;
    List<GridItem> items;
    MammalFilterView mammalFilterView;
    BirdFilterView birdFilterView;
    GridAdapter gridAdapter;
    ListAdapter listAdapter;
    DatabaseHelper databaseHelper;
    BaseListAdapter.OnAnimalClickListener onAnimalClickListener;
    AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Static copy of the localized filter text from the last onFilterClick; onCloseFilter sets it
     * to null.
     */
    static String[] localizedText;
    int index;
    int top;
    /**
     * Set in onResume from the database helper; until then it is null, and onPause skips saving
     * the scroll position.
     */
    Animal.Type type;

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        // The host activity must implement OnAnimalClickListener, or this cast throws
        // ClassCastException when the fragment attaches.
        onAnimalClickListener = (BaseListAdapter.OnAnimalClickListener) ac;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchHintId = getArguments().getInt(SEARCH_HINT);
            // Unchecked casts: the bundle must hold the ArrayLists stored by getInstance under
            // these keys.
            items = (ArrayList<GridItem>) getArguments().getSerializable(GRID_ITEMS);
            animals = (ArrayList<Animal>) getArguments().getSerializable(ANIMALS);
            // The database helper of the first animal sets the type of the whole fragment, so
            // every query and every Mammal/Bird branch below depends on that one element.
            if (animals != null)
                databaseHelper = animals.get(0).getDatabaseHelper((SafariApp) activity.getApplication());
        } else {
            // Without arguments both lists start empty and databaseHelper stays null.
            items = new ArrayList<>();
            animals = new ArrayList<>();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater
                .inflate(R.layout.fragment_grid, container, false);
        // One ListView takes turns hosting the grid adapter and the list adapter; setGridAdapter
        // and setListAdapter swap between them.
        listView = root.findViewById(R.id.z_list);


        mammalFilterView = root.findViewById(R.id.mammal_filter_view);
        birdFilterView = root.findViewById(R.id.bird_filter_view);

        // Starts with the animals from the arguments and is later given each query result through
        // setAnimals.
        listAdapter = new ListAdapter(getActivity(), animals);

        filtersRow = root.findViewById(R.id.filters_row);
        filtersRow.setGravity(Gravity.CENTER_VERTICAL);
        mammalFilterView.setOnFilterClickListener(this);
        birdFilterView.setOnFilterClickListener(this);
        clearImageView = root.findViewById(R.id.clear);
        searchEditText = root.findViewById(R.id.search);

        // This listener reads positions from listAdapter, so it is installed only by
        // setListAdapter and removed again by setGridAdapter.
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Animal animal = listAdapter.get(position);
                // In the free version, an animal whose identifier is in neither the free-mammal
                // nor the free-bird list opens the upgrade dialog instead of its detail.
                if (!SettingsFragment.isPro(activity)
                        && !Arrays.asList(MammalsDatabase.freeMammals).contains(animal.getIdentifier())
                        && !Arrays.asList(BirdsDatabase.freeBirds).contains(animal.getIdentifier())
                ) {


                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.upgrade_dialog_title);

                    // An empty price means the store has not supplied one, so the dialog asks for
                    // an internet connection instead of offering the purchase.
                    if (!TextUtils.isEmpty(StoreManager.getInstance(activity).price)) {
                        String message = String.format(Locale.getDefault(), activity.getString(R.string.upgrade_dialog_message),
                                StoreManager.getInstance(activity).price,
                                String.valueOf(activity.getMammalsCount()),
                                String.valueOf(activity.getBirdsCount()));

                        // The price is split on literally, as it may hold regex characters such
                        // as '$', and tmp[0] is the text before its first match. If the message is
                        // exactly the price, split drops both empty parts and returns an empty
                        // array, so no span is set.
                        String[] tmp = message.split(Pattern.quote(StoreManager.getInstance(activity).price));
                        // With a message "Only $4.99 ..." and price "$4.99", tmp[0] is "Only " (5
                        // chars), so start is 4 and end is 4 + 1 + 5 = 10, and the bold span
                        // covers indices 4 to 9. A price at the very start of the message makes
                        // tmp[0] empty, start -1, and no span is set.
                        int start = -1;
                        if (tmp.length > 0) start = tmp[0].length() - 1;
                        SpannableStringBuilder str = new SpannableStringBuilder(message);
                        if (start != -1) {
                            int end = start + 1 + StoreManager.getInstance(activity).price.length();
                            str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        builder.setMessage(str);
                        builder.setNegativeButton(activity.getString(R.string.cancel), null);
                        builder.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The purchase runs through the StoreManager singleton, using the
                                // activity as its context.
                                StoreManager.getInstance(activity).performPurchase(activity);
                            }
                        });
                    } else {
                        builder.setMessage(R.string.shoud_connect_to_internet);
                        builder.setPositiveButton("OK", null);
                    }

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // Passes the animal at this list position with false to the host activity's
                    // click callback.
                    onAnimalClickListener.onAnimalClick(listAdapter.get(position), false);
                }
                // Runs after either branch, so the keyboard closes whether the dialog opened or
                // the detail was requested.
                hideKeyboard(searchEditText);
            }
        };

        searchEditText.setHint(searchHintId);
        searchEditText.setKeyboardShowHideListener(new ExtendedEditText.KeyboardShowHideListener() {
            @Override
            public void onKeyboardHide(ExtendedEditText editText) {
                editText.clearFocus();
                // The grid returns only if the filter panel of the current type is closed, the
                // search box is empty and that type's filter is null or empty. If any of these
                // fails, the list view stays in place.
                if (((databaseHelper.type() == Animal.Type.Bird && birdFilterView.getVisibility() == View.GONE)
                        || (databaseHelper.type() == Animal.Type.Mammal && mammalFilterView.getVisibility() == View.GONE)
                )
                        && searchEditText.getText().toString().isEmpty()) {
                    if (databaseHelper.type() == Animal.Type.Bird) {
                        if (birdFilter == null || birdFilter.isNull())
                            setGridAdapter();
                    } else if (databaseHelper.type() == Animal.Type.Mammal) {
                        if (mammalFilter == null || mammalFilter.isNull())
                            setGridAdapter();
                    }
                }
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Gaining focus always switches to the list, even before anything is typed, so
                    // the results appear as the user types.
                    setListAdapter(true);
                } else if (searchEditText.getText().toString().isEmpty()) {
                    if (databaseHelper.type() == Animal.Type.Bird) {
                        if (birdFilter == null || birdFilter.isNull())
                            setGridAdapter();
                    } else if (databaseHelper.type() == Animal.Type.Mammal) {
                        if (mammalFilter == null || mammalFilter.isNull())
                            setGridAdapter();
                    }
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stored in the static field, so onFilterClick and onCloseFilter see the latest
                // text.
                searchText = editable.toString();
                // buildFilter writes the text into the shared static filter, so the query combines
                // the search text with any panel selections already made.
                animals = databaseHelper.filter(buildFilter(searchText));
                // Done even for empty text, so the list adapter always holds the latest query
                // result before the grid may replace it.
                listAdapter.setAnimals(animals);
                if (!searchText.isEmpty()) {
                    setListAdapter(false);
                    clearImageView.setVisibility(View.VISIBLE);
                } else {
                    clearImageView.setVisibility(View.INVISIBLE);
                    // Clearing the text returns to the grid only when no filter is active;
                    // otherwise the filtered list stays.
                    if (databaseHelper.type() == Animal.Type.Bird) {
                        if (birdFilter == null || birdFilter.isNull())
                            setGridAdapter();
                    } else if (databaseHelper.type() == Animal.Type.Mammal) {
                        if (mammalFilter == null || mammalFilter.isNull())
                            setGridAdapter();
                    }
                }
            }
        });

        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which hides this icon and may restore
                // the grid.
                searchEditText.setText("");
                hideKeyboard(searchEditText);
            }
        });
        if (databaseHelper.type() == Animal.Type.Mammal) {
            activity.setMammals();
            if (mammalFilter != null && mammalFilter.getClauses() != null) {
                // Restores the search text from the first clause of the saved filter with every
                // '%' stripped, so a text kept as "%lion%" comes back as "lion".
                searchText = mammalFilter.getClauses()[0].replace("%", "");
            }
        } else if (databaseHelper.type() == Animal.Type.Bird) {
            activity.setBirds();
            if (birdFilter != null && birdFilter.getClauses() != null) {
                searchText = birdFilter.getClauses()[0].replace("%", "");
            }
        }
        // The box shows the search text that onFilterClick adds to every filter.
        if (!TextUtils.isEmpty(searchText)) searchEditText.setText(searchText);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached for onPause and the scroll-position keys. A type other than Mammal or Bird leaves
        // the title unset.
        type = databaseHelper.type();
        switch (type) {
            case Mammal:
                initTitle(R.string.mammals, type);

                break;
            case Bird:
                initTitle(R.string.birds, type);

                break;
            default:
                break;
        }
        // Rebuilt on every resume with the current mammal and bird counts from the activity, then
        // shown as the grid.
        gridAdapter = new GridAdapter(getActivity(), items, activity.getMammalsCount(), activity.getBirdsCount(), databaseHelper.type());
        listView.setAdapter(gridAdapter);
        // When a row scrolls off screen into the scrap heap, its bitmaps are recycled right away
        // rather than held until the view is reused.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                LinearLayout animalRow = view.findViewById(R.id.row);
                if (animalRow != null)
                    recycleBitmapsInListViewRow(animalRow);
            }
        });


        buttonsRowVisibilityManager.show();

        // Both panels start hidden on each resume. Active filters are only pushed back into their
        // views, so the panel contents stay in sync without opening them.
        birdFilterView.setVisibility(View.GONE);
        mammalFilterView.setVisibility(View.GONE);
        if (birdFilter != null && !birdFilter.isNull())
            birdFilterView.setFilter(birdFilter);
        if (mammalFilter != null && !mammalFilter.isNull())
            mammalFilterView.setFilter(mammalFilter);
        // Requesting focus fires the focus listener, which switches from the grid set above to the
        // list.
        if (searchEditTextFocused)
            searchEditText.requestFocus();

        if (searchEditText.hasFocus()) {
            // Posted with a 100 ms delay so the keyboard is shown from the message queue after
            // onResume has returned. Failures are printed and ignored.
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showKeyboard(searchEditText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);

        }


        if (type != null) {
            // arr[0] is the adapter position and arr[1] its pixel offset, the pair saved by
            // onPause for this same type.
            int[] arr = activity.retreiveScrollPos(type);
            listView.setSelectionFromTop(arr[0], arr[1]);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (type != null) {
            View v = listView.getChildAt(0);
            // The offset of the first visible child inside the padding. A child top of 40 with
            // padding 16 gives 24; an empty list gives 0.
            top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            activity.saveScrollPos(listView.getFirstVisiblePosition(), top, type);
        }
    }

    @Override
    public void onStop() {
        // Read here while the views still exist; onResume uses it to restore focus.
        searchEditTextFocused = searchEditText.hasFocus();
        // Clearing the image loader's memory cache first means the bitmaps recycled below are no
        // longer held there for reuse.
        ImageLoader.getInstance().clearMemoryCache();
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View v = listView.getChildAt(i);
                if (v != null) {
                    final LinearLayout animalRow = v.findViewById(R.id.row);
                    if (animalRow != null) {
                        recycleBitmapsInListViewRow(animalRow);
                    }
                }
            }
        }
        super.onStop();
    }

    /**
     * Any exception, such as a NullPointerException from a missing database helper, yields null
     * instead of a type.
     */
    public Animal.Type animalType() {
        try {
            return databaseHelper.type();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Only direct ImageView children of the row are handled; nested images are left untouched.
     */
    private void recycleBitmapsInListViewRow(LinearLayout animalRow) {
        for (int j = 0; j < animalRow.getChildCount(); j++) {
            View animalRowChild = animalRow.getChildAt(j);
            if (animalRowChild instanceof ImageView) {
                ImageView iv = (ImageView) animalRowChild;
                Drawable d = iv.getDrawable();

                if (d instanceof BitmapDrawable) {
                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                    // recycle frees the pixel memory. Clearing the image next keeps the view from
                    // drawing a recycled bitmap, which Android rejects with an exception.
                    if (b != null) b.recycle();
                }
                iv.setImageBitmap(null);
            }
        }
    }

    /**
     * Returns the shared static filter for the current type, created on first use, after writing
     * the search text into it. Any type other than Mammal is treated as a bird.
     */
    Filter buildFilter(String searchText) {
        Filter filter;
        if (databaseHelper.type() == Animal.Type.Mammal) {
            // A mammal filter starts from a two-element String array; a bird filter starts from an
            // empty list with capacity 4.
            if (mammalFilter == null) mammalFilter = new MammalFilter(new String[2]);
            filter = mammalFilter;
        } else {
            if (birdFilter == null) birdFilter = new BirdFilter(new ArrayList<String[]>(4));
            filter = birdFilter;
        }

        // Line breaks are removed so an Enter key press in the box does not become part of the
        // query.
        searchText = searchText.replace("\n", "");
        filter.addSearchText(searchText);

        return filter;
    }




    /**
     * Switches to the flat result list with a divider and the click listener that opens or gates
     * animals.
     */
    void setListAdapter(boolean adjptScale) {
        listView.setAdapter(listAdapter);
        // The divider drawable is looked up through getActivity(), so this must run while the
        // fragment is attached.
        listView.setDivider(getActivity().getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
        listView.setOnItemClickListener(onItemClickListener);
    }

    void setGridAdapter() {
        // The bird filter icon hides the list view, so the grid makes it visible again before use.
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(gridAdapter);
        // Item clicks are not handled through this ListView while the grid is shown.
        listView.setOnItemClickListener(null);
        listView.setDivider(null);
    }

    /**
     * Sets the action-bar title and makes its filter icon open the panel for the given type.
     */
    private void initTitle(int titleId, final Animal.Type type) {
        View view = initActionBar(titleId);
        filterImageView = view.findViewById(R.id.filter);
        filterImageView.setVisibility(View.VISIBLE);


        filterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening a panel hides the buttons row and the keyboard; onApplyFilter and
                // onCloseFilter bring the row back.
                buttonsRowVisibilityManager.hide();
                hideKeyboard(searchEditText);
                switch (type) {
                    case Mammal:
                        mammalFilterView.setVisibility(View.VISIBLE);
                        break;
                    case Bird:
                        birdFilterView.setVisibility(View.VISIBLE);
                        // Only the bird panel also hides the list view; the mammal panel keeps it
                        // visible.
                        listView.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * Set by onApplyFilter and nullFilter, cleared by onCloseFilter.
     */
    static boolean applied;
    /**
     * Static filter for the bird screen, kept in the same way as mammalFilter.
     */
    static BirdFilter birdFilter;

    @Override
    public void onFilterClick(Filter filter, String... convertedLocalizedText) {
        // A filter of the wrong class for the current type fails the cast, and the method returns
        // without changing anything else.
        try {
            if (databaseHelper.type() == Animal.Type.Mammal) {
                mammalFilter = (MammalFilter) filter;
            } else if (databaseHelper.type() == Animal.Type.Bird) {
                birdFilter = (BirdFilter) filter;
            }
            localizedText = convertedLocalizedText;
        } catch (Exception e) {
            return;
        }
        // The type checks above already read databaseHelper; this line stops the rest when the
        // filter or the localized text is null.
        if (databaseHelper == null || filter == null || convertedLocalizedText == null) return;
        // The current search text is merged in, so panel criteria and search text always narrow
        // the same query.
        filter.addSearchText(searchText);

        setListAdapter(false);
        animals = databaseHelper.filter(filter);
        listAdapter.setAnimals(animals);
        // A filled icon marks an active filter; the empty icon is shown when isNull reports no
        // criteria.
        if (filterImageView != null)
            filterImageView.setImageResource(filter.isNull() ? R.drawable.filter_big : R.drawable.filter_big_fill);
        // The summary row is rebuilt from scratch on every call, so earlier chips never pile up.
        filtersRow.removeAllViews();
        String units = activity.getUnits();
        if (databaseHelper.type() == Animal.Type.Mammal) {
            // Clause 3 holds the height criterion, which is "%" when any height is allowed.
            String height = filter.getClauses()[3];
            if (!"%".equals(height)) {
                char symbol = height.charAt(0);
                if ("cm".equals(units)) {
                    // With units "cm", ">150" keeps its sign, loses every '<' or '>' in the digits
                    // and becomes ">150cm".
                    height = symbol + height.replaceAll("[<>]", "") + "cm";
                } else {
                    // For other units the digits are parsed as centimetres and the sign is put
                    // before the converted value. parseInt throws NumberFormatException if
                    // anything other than the sign and digits remains.
                    int heightCm = Integer.parseInt(height.replaceAll("[<>]", ""));
                    height = symbol + activity.convertToInches(heightCm);
                }
            }

            String foot = filter.getClauses()[4];

            boolean allHeights = height == null || height.equals("%");
            boolean allFeet = foot == null || foot.equals("%");

            // Neither height nor foot set: the summary row hides, and the grid returns only if
            // there is also no search text.
            if (allHeights && allFeet) {

                filtersRow.setVisibility(View.GONE);
                if (searchText == null || searchText.isEmpty())
                    setGridAdapter();
                if (filterImageView != null)
                    filterImageView.setImageResource(R.drawable.filter_big);
            } else {

                filtersRow.setVisibility(View.VISIBLE);

                // Column one holds the height icon and text; column three holds the foot text.
                LinearLayout column1 = new LinearLayout(activity);
                column1.setGravity(Gravity.CENTER_VERTICAL);
                column1.setOrientation(LinearLayout.HORIZONTAL);
                TextView column2 = new TextView(activity);

                ImageView imageView = new ImageView(activity);
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.icon_mammal_height_size),
                        (int) getResources().getDimension(R.dimen.icon_mammal_height_size));
                imageLayoutParams.setMargins(0, 0, 10, 0);
                imageView.setLayoutParams(imageLayoutParams);

                imageView.setImageResource(R.drawable.ic_mammal_height);


                column1.addView(imageView);
                column1.addView(column2);

                column2.setGravity(Gravity.CENTER);


                TextView column3 = new TextView(activity);
                column3.setGravity(Gravity.CENTER);

                // Both columns share these params with weight 1 and width 0, so they split the row
                // width equally.
                LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                columnLayoutParams.weight = 1;
                column1.setLayoutParams(columnLayoutParams);
                column3.setLayoutParams(columnLayoutParams);

                if (allHeights) {
                    column2.setText(activity.getString(R.string.size) + ": " + activity.getString(R.string.all));
                } else {
                    column2.setText(height);
                }
                if (allFeet) {
                    column3.setText(activity.getString(R.string.foot) + ": " + activity.getString(R.string.all));
                } else {
                    // The foot text comes from the first localized string supplied by the filter
                    // view.
                    column3.setText(convertedLocalizedText[0]);
                }

                filtersRow.addView(column1);
                filtersRow.addView(column3);

            }
        } else if (databaseHelper.type() == Animal.Type.Bird) {

            // An empty bird filter hides the summary row but, unlike the mammal branch, does not
            // switch back to the grid.
            if (filter.isNull()) {
                filtersRow.setVisibility(View.GONE);

                filterImageView.setImageResource(R.drawable.filter_big);
            } else {
                filtersRow.setVisibility(View.VISIBLE);

                LinearLayout column1 = new LinearLayout(activity);
                column1.setGravity(Gravity.CENTER_VERTICAL);
                column1.setOrientation(LinearLayout.HORIZONTAL);
                TextView column2 = new TextView(activity);

                ImageView imageView1 = new ImageView(activity);
                imageView1.setAdjustViewBounds(true);
                LinearLayout.LayoutParams imageLayoutParams1 = new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.icon_mammal_height_size),
                        (int) getResources().getDimension(R.dimen.icon_mammal_height_size));
                imageLayoutParams1.setMargins(0, 0, 10, 0);

                imageView1.setLayoutParams(imageLayoutParams1);

                imageView1.setImageResource(R.drawable.ic_bird_size);

                // hide the size icon when no size is selected
                boolean noSizeSelected = true;
                if (birdFilterView.sizes != null) {
                    for (String s : birdFilterView.sizes) {
                        if (s != null) {
                            noSizeSelected = false;
                            break;
                        }
                    }

                    if (noSizeSelected) imageView1.setVisibility(View.GONE);

                } else {
                    imageView1.setVisibility(View.GONE);
                }

                column1.addView(imageView1);
                column1.addView(column2);

                column2.setGravity(Gravity.CENTER_VERTICAL);
                // The size text comes straight from the bird filter view, not from the filter
                // clauses.
                column2.setText(birdFilterView.getLocalizedText());

                filtersRow.addView(column1);


                ImageView imageView;
                // Each selected colour gets one circle icon in the summary row. A name that
                // matches none of the checks below keeps the image from the color_icon layout.
                for (String str : birdFilterView.getColors()) {
                    imageView = (ImageView) View.inflate(getActivity(), R.layout.color_icon, null);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            (int) getActivity().getResources().getDimension(R.dimen.color_icon_size),
                            (int) getActivity().getResources().getDimension(R.dimen.color_icon_size)));

                    if(str.equals("black")) imageView.setImageResource(R.drawable.black_circle);
                    if(str.equals("blue")) imageView.setImageResource(R.drawable.blue_circle);
                    if(str.equals("brown")) imageView.setImageResource(R.drawable.brown_circle);
                    if(str.equals("gray")) imageView.setImageResource(R.drawable.gray_circle);
                    if(str.equals("green")) imageView.setImageResource(R.drawable.green_circle);
                    if(str.equals("red")) imageView.setImageResource(R.drawable.red_circle);
                    if(str.equals("violet")) imageView.setImageResource(R.drawable.violet_circle);
                    if(str.equals("white")) imageView.setImageResource(R.drawable.white_circle);
                    if(str.equals("yellow")) imageView.setImageResource(R.drawable.yellow_circle);

                    filtersRow.addView(imageView);
                }
            }
        }
    }

    @Override
    public void onApplyFilter() {
        buttonsRowVisibilityManager.show();
        mammalFilterView.setVisibility(View.GONE);
        birdFilterView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        applied = true;
    }

    @Override
    public void onCloseFilter() {
        if (filterImageView != null)
            filterImageView.setImageResource(R.drawable.filter_big);

        buttonsRowVisibilityManager.show();
        mammalFilterView.setVisibility(View.GONE);
        birdFilterView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // With search text present, the list stays, but its contents are not reloaded here.
        if (searchText == null || searchText.isEmpty()) {
            listView.setAdapter(gridAdapter);
            listView.setDivider(null);
        }
        filtersRow.removeAllViews();
        filtersRow.setVisibility(View.GONE);
        // Only the current type's filter is cleared; the other type's static filter is kept.
        if (databaseHelper.type() == Animal.Type.Mammal) {
            mammalFilter = null;
        } else if (databaseHelper.type() == Animal.Type.Bird) {
            birdFilter = null;
        }
        localizedText = null;
        applied = false;
    }

    /**
     * Packs the hint id and both lists into the arguments bundle that onCreate reads back.
     */
    public static GridFragment getInstance(int searchHint, ArrayList animals, ArrayList<GridItem> items) {
        Bundle args = new Bundle();
        args.putInt(SEARCH_HINT, searchHint);
        args.putSerializable(GridFragment.ANIMALS, animals);
        args.putSerializable(GRID_ITEMS, items);

        GridFragment gridFragment = new GridFragment();
        gridFragment.setArguments(args);
        return gridFragment;
    }

    /**
     * Resets the shared static search and filter state for both types at once, and marks it as
     * applied.
     */
    public static void nullFilter() {
        searchText = "";
        mammalFilter = null;
        birdFilter = null;
        applied = true;
    }


    public Animal.Type getType() {
        return type;
    }

    @Override
    public void Update() {
        if (listView != null) {
            BaseListAdapter adapter = (BaseListAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
}
