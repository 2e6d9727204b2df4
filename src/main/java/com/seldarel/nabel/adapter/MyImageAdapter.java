/*
 * Pages through a list of image paths, one zoomable PhotoView per page. Glide loads each image
 * from the full-size URL that ApiManager.createImgURL builds with IMG_F. The pager adds, finds and
 * removes pages through the view object that instantiateItem returns.
 */
package com.seldarel.nabel.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.seldarel.nabel.net.ApiManager;

import java.util.List;

public class MyImageAdapter extends PagerAdapter {
    public static final String TAG = "MyImageAdapter";
    private List<String> imageUrls;
    private Activity activity;

    public MyImageAdapter(List<String> imageUrls, Activity activity) {
        this.imageUrls = imageUrls;
        this.activity=activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = imageUrls.get(position);
        PhotoView photoView = new PhotoView(activity);
        Glide.with(activity).load(ApiManager.createImgURL(url, ApiManager.IMG_F)).into(photoView);
        container.addView(photoView);
        // The returned view is the page key, so isViewFromObject can compare by identity and
        // destroyItem can cast it back to a View to remove it.
        return photoView;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than an exception.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so changes to
        // the URL list show up.
        return POSITION_NONE;
    }
}
