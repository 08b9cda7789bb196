/*
 * Fills the animal grid from a list of rows: text rows become a size subtitle with a mammal height
 * or bird size icon, and image rows become up to four preview thumbnails. Size text is shown in
 * centimetres, or converted to inches through MainActivity, depending on the units read once at
 * construction. Thumbnails of animals that are neither free nor unlocked by the pro setting are
 * drawn in grey. Tapping one of them opens an upgrade dialog that can start a purchase through
 * StoreManager, while tapping any other thumbnail passes the animal to the click listener.
 */
package com.ixdevik.safaricore_free.list;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.activity.MainActivity;
import com.ixdevik.safaricore_free.database.BirdsDatabase;
import com.ixdevik.safaricore_free.database.MammalsDatabase;
import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.utils.StoreManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class GridAdapter extends BaseListAdapter {

	private static final int TYPE_SUBTITLE = 0;
	private static final int TYPE_IMAGE = 1;
	/**
	 * Two layouts, so ListView recycling only hands back a convertView built for the same row
	 * type.
	 */
	private static final int TYPE_COUNT = 2;

    private int birdsCount;
    private int mammalsCount;

    private Animal.Type animalType;
	
	List<GridItem> items;
	
	String units;
	
	public static final int GRID_WIDTH = 4;

	public GridAdapter(Context context, List<GridItem> items, int mammalsCount, int birdsCount, Animal.Type animalType) {
		super(context);
		
		this.items = items;

        this.birdsCount = birdsCount;
        this.mammalsCount = mammalsCount;

		this.animalType = animalType;
		
		// The context must be a MainActivity; the units stay fixed for this adapter's life.
		units = ((MainActivity)context).getUnits();
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Only Text rows are subtitles; every other type is drawn as images.
		switch (items.get(position).getType()) {
		case Text:
			return TYPE_SUBTITLE;

		default:
			return TYPE_IMAGE;
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_SUBTITLE) {
			TextRow row = (TextRow) items.get(position);
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_grid_subtitle, null);
			}
			final ImageView animalTypeIcon = convertView.findViewById(R.id.animal_type);
			final TextView sizeText = convertView.findViewById(R.id.size_text);
			
			switch (this.animalType) {
				case Mammal:
					animalTypeIcon.setImageResource(R.drawable.ic_mammal_height);
					break;

				case Bird:
					animalTypeIcon.setImageResource(R.drawable.ic_bird_size);
					break;

			}

			String[] parts = {};
			char sign = ' ';
			// The row text takes one of two forms: a leading < or > followed by one number, as in
			// <30, or two numbers joined by -, as in 20-40.
			if (row.getText().contains("<") || row.getText().contains(">")) {
				sign = row.getText().charAt(0);
				parts = new String[] {row.getText().substring(1)};
			} else if (row.getText().contains("-")) {
				parts = row.getText().split("-");
				sign = '-';
			}

			String resultString;
			if (units.equals("cm")) {
				// In centimetres, <30 becomes <30cm and 20-40 becomes 20-40cm; otherwise each
				// number is converted to inches and a range gets spaces around the dash.
				resultString = sign == '-' && parts.length == 2 ? parts[0] + sign + parts[1] + "cm" : sign + parts[0] + "cm";
			} else {
				resultString = sign == '-' && parts.length == 2 ? ((MainActivity)context).convertToInches(Integer.parseInt(parts[0])) + " " + sign + " " + ((MainActivity)context).convertToInches(Integer.parseInt(parts[1])) : sign + ((MainActivity)context).convertToInches(Integer.parseInt(parts[0]));
			}
			sizeText.setText(resultString);
		} else {
			final ImagesRow imagesRow = (ImagesRow) items.get(position);
			// A recycled convertView here is always an image row, since getItemViewType keeps the
			// two layouts apart.
			ViewGroup imagesContainer = (ViewGroup) convertView;
			if (imagesContainer == null) {
				imagesContainer = (ViewGroup) View.inflate(context, R.layout.grid_list_item, null);
			}
			
			for (int i = 0; i < GRID_WIDTH; i++) {
				// The layout's first GRID_WIDTH children are the thumbnail ImageViews, one for
				// each array slot.
				final ImageView imageView = (ImageView) imagesContainer.getChildAt(i);
				final Animal animal = imagesRow.getAnimals()[i];
				if (animal != null) {
					// Visibility and the color filter are set on every pass, because a recycled
					// row may still carry a hidden view or another animal's grey filter.
					imageView.setVisibility(View.VISIBLE);
					if (SettingsFragment.isPro(context) || Arrays.asList(MammalsDatabase.freeMammals).contains(animal.getIdentifier()) || Arrays.asList(BirdsDatabase.freeBirds).contains(animal.getIdentifier())) {
						imageView.setColorFilter(null);
					} else {
						ColorMatrix colorMatrix = new ColorMatrix();
						// Saturation 0 turns the thumbnail greyscale to mark it as locked.
						colorMatrix.setSaturation(0);
						imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
					}
					
					imageLoader.displayImage(animal.getPreview(), imageView, options);

					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The animal is read again at tap time from the row this listener was
							// built for.
							Animal a = imagesRow.getAnimals()[index];
							if (!SettingsFragment.isPro(context) && !Arrays.asList(MammalsDatabase.freeMammals).contains(a.getIdentifier()) && !Arrays.asList(BirdsDatabase.freeBirds).contains(a.getIdentifier())) {

								AlertDialog.Builder builder = new AlertDialog.Builder(context);

								builder.setTitle(R.string.upgrade_dialog_title);
								if (!TextUtils.isEmpty(StoreManager.getInstance(context).price)) {
									String message = String.format(Locale.getDefault(), context.getString(R.string.upgrade_dialog_message), StoreManager.getInstance(context).price, String.valueOf(mammalsCount), String.valueOf(birdsCount));
									// the price is split on literally, it may hold regex characters such as '$'
									String priceSplitted[] = message.split(Pattern.quote(StoreManager.getInstance(context).price));
									// The bold span's start comes from the length of the text
									// before the first occurrence of the price; start stays -1
									// when the split returns no parts.
									int start= -1;
									if (priceSplitted.length >0) {
										start = priceSplitted[0].length() - 1;
									}
									SpannableStringBuilder spannable = new SpannableStringBuilder(message);
									if( start != -1 ) {
										spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + 1 + StoreManager.getInstance(context).price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									}
									builder.setMessage(spannable);

									builder.setNegativeButton(context.getString(R.string.cancel), null);

									builder.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											StoreManager.getInstance(context).performPurchase((MainActivity)context);
										}
									});
								} else {
									// With no price known, the dialog only asks the user to
									// connect to the internet and offers no purchase.
									builder.setMessage(R.string.shoud_connect_to_internet);
									builder.setPositiveButton("OK", null);
								}
								AlertDialog dialog = builder.create();
								dialog.show();

							} else {
								onAnimalClickListener.onAnimalClick(imagesRow.getAnimals()[index], false);
							}
						}
					});
					
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
			
			convertView = imagesContainer;
		}
		return convertView;
	}

}
