/*
 * Pages through an animal's images by filename. It builds one ImageView per page through SafariApp
 * and reports taps on it with that filename.
 */
package com.ixdevik.safaricore_free.list;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.fragment.DetailFragment;
import com.ixdevik.safaricore_free.model.Animal;

public class ImagePagerAdapter extends PagerAdapter {
	
	/**
	 * Holds only the most recently created page.
	 */
	ImageView imageView;
	SafariApp context;
	Animal animal;
    DetailFragment.OnImageClickListener onImageClickListener;
	
	public ImagePagerAdapter(SafariApp context, Animal animal, DetailFragment.OnImageClickListener onImageClickListener) {
		this.context = context;
		this.animal = animal;
        this.onImageClickListener = onImageClickListener;
	}

	@Override
	public int getCount() {
		// One page for each filename in the animal's image list.
		return animal.getImages().size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}

	@Override
	public ImageView instantiateItem(ViewGroup container, int position) {
		final String filename = animal.getImages().get(position);
		imageView = new ImageView(context);
        try {
            context.initImageViewPagerItem(imageView, filename);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClickListener.onImageClick(filename);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

		container.addView(imageView);
		return imageView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView view = (ImageView) object;
		container.removeView(view);
		if (object == null) {
			return;
		}
		Drawable d = view.getDrawable();
		// Frees the page's bitmap memory once its view is removed.
		if (d instanceof BitmapDrawable) {
			((BitmapDrawable) d).getBitmap().recycle();
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged.
		return POSITION_NONE;
	}

}
