/*
 * Common base for the animal list adapters: it keeps the context, the shared image loader with
 * display options for previews, and the click listener taken from the context.
 */
package com.ixdevik.safaricore_free.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.ixdevik.safaricore_free.model.Animal;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public abstract class BaseListAdapter extends BaseAdapter {

	Context context;
	ImageLoader imageLoader;
    OnAnimalClickListener onAnimalClickListener;
	DisplayImageOptions options;

	public BaseListAdapter(Context context) {
		this.context = context;

	    imageLoader = ImageLoader.getInstance();
	    // RGB_565 stores each pixel in two bytes with no alpha channel, and the memory cache keeps
	    // decoded previews for reuse.
	    options = new DisplayImageOptions.Builder()
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .cacheInMemory(true)
	    .imageScaleType(ImageScaleType.EXACTLY)
	    .build();
        // The context must implement OnAnimalClickListener, or this cast throws
        // ClassCastException.
        onAnimalClickListener = (OnAnimalClickListener) context;
	}
	
	public interface OnAnimalClickListener {
        void onAnimalClick(Animal animal, boolean isFavorite);
	}

}
