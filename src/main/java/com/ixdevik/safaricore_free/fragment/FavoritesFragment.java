/*
 * Shows the user's favourite animals in a list. The user can open an entry, delete one after
 * confirming, add a placeholder entry by name, filter the list through a date filter panel and
 * email the list as an HTML file. onCreate empties the list returned by
 * DatabaseHelper.getFavorites(), has the mammal, bird and void-animal databases load their
 * favourites, and keeps that list. onCreateView hands the list to the adapter, and the share
 * button passes it to the HTML export. onCreateView must run before onResume, which uses the
 * dateFilterView and adapter set there. The filter panel calls back into onApplyFilter,
 * onCloseFilter and onVisibilityChange to refilter the adapter and show or hide the action bar and
 * button row.
 */
package com.ixdevik.safaricore_free.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.database.BirdsDatabase;
import com.ixdevik.safaricore_free.database.DatabaseHelper;
import com.ixdevik.safaricore_free.database.MammalsDatabase;
import com.ixdevik.safaricore_free.database.VoidAnimalDatabase;
import com.ixdevik.safaricore_free.database.filter.Filter;
import com.ixdevik.safaricore_free.list.BaseListAdapter;
import com.ixdevik.safaricore_free.list.FavoritesAdapter;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.model.VoidAnimal;
import com.ixdevik.safaricore_free.utils.HTMLCreatorHelper;
import com.ixdevik.safaricore_free.view.DateFilterView;
import com.ixdevik.safaricore_free.view.FilterView;
import com.ixdevik.safaricore_free.view.OnSingleClickListener;

import java.io.File;
import java.util.List;

public class FavoritesFragment extends AppFragment implements FilterView.OnFilterClickListener,
        DateFilterView.OnVisibilityChangeListener {

    /**
     * The hosting activity, cast in onAttach. Attaching to an activity that does not implement
     * this interface throws ClassCastException.
     */
    BaseListAdapter.OnAnimalClickListener    onAnimalClickListener;
    FavoritesAdapter                         adapter;
    DateFilterView                           dateFilterView;
    ImageView                                addFavoriteImageView;
    ImageView                                shareImageView;
    List<Animal>                             favorites;
    String                                   lang;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAnimalClickListener = (BaseListAdapter.OnAnimalClickListener) activity;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared list is emptied before the three databases load their favourites, so
        // afterwards it holds only what these loads put in.
        DatabaseHelper.getFavorites().clear();

        MammalsDatabase mammalsDatabase = new MammalsDatabase((SafariApp) activity.getApplication());
        BirdsDatabase birdsDatabase = new BirdsDatabase((SafariApp) activity.getApplication());
        VoidAnimalDatabase voidAnimalDatabase = new VoidAnimalDatabase((SafariApp) activity.getApplication());

        mammalsDatabase.loadFavorites();
        birdsDatabase.loadFavorites();
        voidAnimalDatabase.loadFavorites();

        lang = SettingsFragment.getLang(getActivity());
        // The same list object goes to the adapter and to the HTML export.
        favorites = DatabaseHelper.getFavorites();
    }

    @Override public void onResume() {
        super.onResume();
        buttonsRowVisibilityManager.show();
        if (filterImageView != null) {
            filterImageView.setVisibility(View.VISIBLE);
            filterImageView.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    dateFilterView.setVisibility(View.VISIBLE);
                }
            });
            // A filled icon is set here only for a non-null, non-empty mode. An empty mode leaves
            // the icon as it is.
            if (dateFilterView.getFilterMode() != null && !dateFilterView.getFilterMode().isEmpty()) {
                filterImageView.setImageResource(R.drawable.filter_big_fill);
            }
        }
        // Runs on every resume, after onCreateView has set dateFilterView and adapter. The filter
        // view's selection is reset, then the adapter is refiltered with whatever getFilterMode now
        // returns.
        dateFilterView.setFilter(null);
        adapter.getFilter().filter(dateFilterView.getFilterMode());

        if (addFavoriteImageView != null) {
            addFavoriteImageView.setVisibility(View.VISIBLE);
        }

        if (shareImageView != null) {
            shareImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        ListView list = rootView.findViewById(R.id.list);
        // The adapter wraps the favorites list gathered in onCreate, and its filter is what
        // onResume, onApplyFilter and onCloseFilter drive.
        adapter = new FavoritesAdapter((SafariApp) getActivity().getApplication(), favorites);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up through the adapter, so it refers to the filtered rows
                // on screen.
                Animal animal = (Animal) adapter.getItem(position);
                // VoidAnimal entries carry only a user-typed name, so tapping them opens nothing.
                if (animal.getType() != Animal.Type.VoidAnimal) {
                    onAnimalClickListener.onAnimalClick(animal, true);
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press asks for confirmation before deleting. Returning true consumes the
                // press, so the item click listener does not also fire.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setView(View.inflate(activity, R.layout.delete_dialog, null))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override public void onClick(DialogInterface dialog, int which) {
                                // The row position captured when the dialog opened is passed to
                                // the adapter.
                                adapter.deleteAnimal(position);
                            }
                        });
                builder.show();
                return true;
            }
        });

        dateFilterView = rootView.findViewById(R.id.date_filter);
        dateFilterView.setOnFilterClickListener(this);
        dateFilterView.setOnVisibilityChangeListener(this);

        // initActionBar returns the action bar's view group, where the share and add buttons are
        // looked up.
        ViewGroup ll = initActionBar(R.string.favorites);

        shareImageView = ll.findViewById(R.id.share);
        shareImageView.setVisibility(View.VISIBLE);
        shareImageView.setImageResource(R.drawable.share_big);
        shareImageView.setOnClickListener(new OnSingleClickListener() {

            @Override public void onSingleClick(View v) {
                // The HTML file is built from the whole favorites list, not only the rows the
                // current filter shows.
                File journalFile = HTMLCreatorHelper.createHTMLFile(activity, favorites);
                Uri uri = Uri.fromFile(journalFile);
                // ACTION_SENDTO with a mailto: URI matches only apps that handle mailto, so the
                // chooser offers mail clients.
                Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Safariguide journal");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // If no app can take the intent, a warning dialog is shown and no activity is
                // started.
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Warning");
                    builder.setMessage("Please install and set up mail application to share your journal.");
                    builder.setPositiveButton("ok", null);
                    builder.create().show();
                } else {
                    startActivity(Intent.createChooser(intent, "Share journal"));
                }
            }
        });

        addFavoriteImageView = ll.findViewById(R.id.add_favorite);
        addFavoriteImageView.setVisibility(View.VISIBLE);
        addFavoriteImageView.setImageResource(R.drawable.add_big);
        addFavoriteImageView.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // Focusable in touch mode so that showKeyboard can place the cursor in it once the
                // dialog appears.
                final EditText et = new EditText(getActivity());
                et.setFocusableInTouchMode(true);

                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.new_animal_name)
                        .setView(et)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override public void onClick(DialogInterface dialog, int which) {
                                // The typed name becomes a new VoidAnimal. It is stored through
                                // its database helper and added to the adapter so it appears
                                // without a reload.
                                VoidAnimal animal = new VoidAnimal();
                                animal.setName(et.getText().toString());
                                animal.getDatabaseHelper((SafariApp) activity.getApplication()).addFavorites(animal);
                                adapter.addAnimal(animal);
                            }
                        }).create();

                // The keyboard is requested only after the dialog is on screen and the EditText is
                // attached.
                ad.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override public void onShow(DialogInterface dialog) {
                        showKeyboard(et);
                    }
                });
                ad.show();
            }
        });

        activity.setFavorites();

        return rootView;
    }

    /**
     * Hides the add and filter buttons in the shared action bar when this fragment goes away.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (addFavoriteImageView != null) {
            addFavoriteImageView.setVisibility(View.INVISIBLE);
        }
        if (filterImageView != null) {
            filterImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFilterClick(Filter filter, String... selection) {

    }

    /**
     * Applies the panel's current mode to the adapter and closes the panel. Hiding the panel also
     * leads to onVisibilityChange, which restores the action bar.
     */
    @Override public void onApplyFilter() {
        buttonsRowVisibilityManager.show();
        adapter.getFilter().filter(dateFilterView.getFilterMode());
        dateFilterView.setVisibility(View.GONE);
        // A null filter mode gives the plain icon; any non-null mode, even an empty one, gives the
        // filled icon.
        filterImageView.setImageResource(dateFilterView.getFilterMode() == null ? R.drawable.filter_big : R.drawable.filter_big_fill);
    }

    /**
     * Filtering with an empty string and resetting the icon returns the list to its unfiltered
     * state.
     */
    @Override public void onCloseFilter() {
        buttonsRowVisibilityManager.show();
        adapter.getFilter().filter("");
        dateFilterView.setVisibility(View.GONE);
        filterImageView.setImageResource(R.drawable.filter_big);
    }

    /**
     * While the filter panel is visible, the action bar and button row are hidden. GONE or
     * INVISIBLE brings both back.
     */
    @Override public void onVisibilityChange(int visibility) {
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE: {
                activity.getSupportActionBar().show();
                buttonsRowVisibilityManager.show();
                break;
            }
            case View.VISIBLE: {
                activity.getSupportActionBar().hide();
                buttonsRowVisibilityManager.hide();
                break;
            }
        }
    }
}
