/*
 * Lists favorite animal sightings with their kind and saved date, and filters them by day.
 * favorites holds every entry and filteredList holds the ones shown. getView, getCount, addAnimal
 * and deleteAnimal work on filteredList. The Filter from getFilter picks entries from favorites by
 * a mode string and swaps the result into filteredList. deleteAnimal also removes the entry from
 * the stored favorites and from favorites.
 */
package com.ixdevik.safaricore_free.list;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.view.DateFilterView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FavoritesAdapter extends BaseAdapter implements Filterable {
	
	List<Animal> filteredList;
	List<Animal> favorites;
	SafariApp context;

	public FavoritesAdapter(SafariApp context, List<Animal> favorites) {
		this.context = context;
		
		this.favorites = favorites;
		
		filteredList = new ArrayList<>();
		// A separate copy, so filtering and removing shown rows do not change the favorites list
		// itself.
		filteredList.addAll(favorites);
	}

	@Override
	public int getCount() {
		return filteredList == null ? 0 :filteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.favorites_item, null);
		}
		
		Animal animal = filteredList.get(position);
		
		TextView mainText = convertView.findViewById(R.id.text1);
		mainText.setText(animal.getKindOfAnimal(SettingsFragment.getLang(context)));
		
		TextView dateText = convertView.findViewById(R.id.text2);
		// Entries without a favorite date show an empty date line.
		dateText.setText(animal.getFavoriteDate() == null ? "" : Animal.dateFormat.format(animal.getFavoriteDate()));
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Builds a new Filter on each call; Android runs performFiltering on a worker thread and
		// publishResults on the UI thread.
		return new Filter() {
			// Today's first millisecond in the default time zone; end gives today's last one.
			Calendar start() {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				return cal;
			}
			Calendar end() {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				return cal;
				
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Modes: an empty or null constraint keeps all favorites, and yesterday shifts
				// today's bounds back one day. period covers the whole days from
				// DateFilterView.dateFrom through DateFilterView.dateUntil, and any other text
				// keeps today's bounds. For yesterday, an entry at 23:59:59.500 on the day before
				// falls inside, while one at 00:00:00.000 today does not.
				if(constraint == null) {
					constraint = "";
				}
				String mode = constraint.toString();
				
				Calendar start = start();
				Calendar end = end();
				
				if ( mode.equals("yesterday") ) {
					start.add(Calendar.DAY_OF_MONTH, -1);
					end.add(Calendar.DAY_OF_MONTH, -1);
				} else if ( mode.equals("period")) {
					// Reads the static range at filtering time, so it must be set before the
					// filter runs with period.
					start.setTime(DateFilterView.dateFrom);
					start.set(Calendar.HOUR_OF_DAY, 0);
					start.set(Calendar.MINUTE, 0);
					start.set(Calendar.SECOND, 0);
					start.set(Calendar.MILLISECOND, 0);
					end.setTime(DateFilterView.dateUntil);
					end.set(Calendar.HOUR_OF_DAY, 23);
					end.set(Calendar.MINUTE, 59);
					end.set(Calendar.SECOND, 59);
					end.set(Calendar.MILLISECOND, 999);
				}
				
				FilterResults results = new FilterResults();
				
				List<Animal> result = new ArrayList<>();
					
				if(mode.isEmpty()) {
					result.addAll(favorites);
					Log.i("favorites", "empty");
				} else {
				
					for (Animal animal : favorites) {
						Calendar cal = Calendar.getInstance();
						// A favorite without a date falls in no day.
						if (animal.getFavoriteDate() == null) continue;
						cal.setTime(animal.getFavoriteDate());
			 			// Both bounds belong to the range, so a sighting at exactly 00:00:00
			 			// counts for its day.
			 			if (!cal.before(start) && !cal.after(end)) {
			 				result.add(animal);
			 			}
					}
				}
				
				results.values = result;
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Replaces the shown list with the new list built in performFiltering.
				filteredList = (List<Animal>) results.values;
				Log.i("favorites", filteredList.size()+"");
				notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Appends to the shown list only; favorites is left as it is.
	 */
	public void addAnimal(Animal animal) {
		filteredList.add(animal);
		notifyDataSetChanged();
	}
	
	public void deleteAnimal(int position) {
		// The stored favorite is deleted by its date first, while the entry is still at this
		// position.
		filteredList.get(position).deleteFavorite(context, filteredList.get(position).getFavoriteDate());
		Animal animal = filteredList.remove(position);
		// Removed as that very entry: equals compares ids only, so remove(animal) could take out
		// another sighting of the same animal, or an animal of another type with the same id.
		for (int i = 0; i < favorites.size(); i++) {
			if (favorites.get(i) == animal) {
				favorites.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

}
