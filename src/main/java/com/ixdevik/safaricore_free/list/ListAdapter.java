/*
 * Binds a list of Animal objects to list rows, each showing a preview image, the English name, the
 * family in the chosen language, the height in centimetres or inches, a height-direction icon and
 * a region icon. The language and unit are read once in the constructor, so a changed setting only
 * shows up in a new adapter. getView sets every row field on each call because rows are recycled.
 */
package com.ixdevik.safaricore_free.list;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.activity.MainActivity;
import com.ixdevik.safaricore_free.database.BirdsDatabase;
import com.ixdevik.safaricore_free.database.MammalsDatabase;
import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.model.Animal;

import java.util.Arrays;
import java.util.List;

public class ListAdapter extends BaseListAdapter {

    List<Animal> animals;
    String lang;
    String unit;
    boolean isLangDefault;

    /**
     * The context must be a MainActivity, because the unit is read through a cast; any other
     * context throws ClassCastException.
     */
    public ListAdapter(Context context, List<Animal> animals) {
        super(context);
        setAnimals(animals);
        lang = SettingsFragment.getLang(context);
        unit = ((MainActivity) context).getUnits();
        // When the language is English, the second name view is never filled, since the English
        // name already has its own view.
        isLangDefault = lang.equals("en");
    }

    @Override
    public int getCount() {
        return animals.size();
    }

    @Override
    public Object getItem(int position) {
        return animals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views keep their old state, which is why the filter and the region icon below
        // are reset in their else branches.
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.list_item, null);
        }

        ImageView preview = view.findViewById(R.id.preview);

        Animal animal = animals.get(position);

        // The preview is greyed out only when the user is not pro and the identifier is in neither
        // free list; a saturation of 0 makes it grey.
        if (!SettingsFragment.isPro(context) && !(Arrays.asList(MammalsDatabase.freeMammals).contains(animal.getIdentifier()) || Arrays.asList(BirdsDatabase.freeBirds).contains(animal.getIdentifier()))) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            preview.setColorFilter(filter);
        } else {
            preview.setColorFilter(null);
        }

        imageLoader.displayImage(animal.getPreview(), preview, options);

        ((TextView) view.findViewById(R.id.eng_animal_name)).setText(animal.getKindOfAnimal("en"));
        ((TextView) view.findViewById(R.id.family_name)).setText(animal.getFamily(lang));

        // Only the exact value "cm" gives centimetres; any other unit shows feet and inches.
        if (unit.equals("cm")) {
            ((TextView) view.findViewById(R.id.height)).setText(animal.getStrHeight());
        } else {
            ((TextView) view.findViewById(R.id.height)).setText(animal.getStrHeightInInches());
        }

        if (!isLangDefault) {
            ((TextView) view.findViewById(R.id.animal_name)).setText(animal.getKindOfAnimal(lang));
        }

        // A height string containing "/" (a range such as "90/110cm") or any bird gets the
        // horizontal arrow. Other mammals, and VoidAnimal with its "" height, get the vertical
        // one.
        if (animal.getStrHeight().contains("/") || animal.getType() == Animal.Type.Bird) {
            ((ImageView) view.findViewById(R.id.height_icon)).setImageResource(R.drawable.ic_double_horizontal_arrow);
        } else {
            ((ImageView) view.findViewById(R.id.height_icon)).setImageResource(R.drawable.ic_double_vertical_arrow);
        }

        ImageView region = view.findViewById(R.id.region);
        // Region "S" or "E" picks an icon. Anything else clears the image with resource 0, so a
        // recycled row loses its old icon.
        if (animal.getRegion().equals("S")) {
            region.setImageResource(R.drawable.ic_southern);
        } else if (animal.getRegion().equals("E")) {
            region.setImageResource(R.drawable.ic_eastern);
        } else {
            region.setImageResource(0);
        }

        return view;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setAnimals(List<Animal> animals) {
        this.animals = animals;
        notifyDataSetChanged();
    }

    public Animal get(int index) {
        return animals.get(index);
    }

}
