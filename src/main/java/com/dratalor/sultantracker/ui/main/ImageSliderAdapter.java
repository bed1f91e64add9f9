/*
 * Supplies a ViewPager with one page per drawable resource id in the images array. Each page
 * inflates slider_layout, shows the drawable in its ImageView and is added to the container;
 * destroyItem removes it again. The inflated view is itself the page key, so isViewFromObject only
 * has to compare it with the view.
 */
package com.dratalor.sultantracker.ui.main;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dratalor.sultantracker.R;

public class ImageSliderAdapter extends PagerAdapter {

    int[] images;
    LayoutInflater inflater;
    Context context;

    public ImageSliderAdapter(int[] images, Context context) {
        this.images = images;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count is the array length, so an empty array gives a pager with no pages.
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.slider_layout, container, false);
        ImageView imageView = itemView.findViewById(R.id.slideimageview);

        // Context.getDrawable(int) needs API 21, so older releases fall back to the Resources
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageDrawable(context.getDrawable(images[position]));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(images[position]));
        }

        container.addView(itemView);
        return itemView;
    }
}
