// Stand-in for Banner's ImageLoaderInterface (com.youth.banner.loader): makes a page's view and
// loads a page's image (path, url or resource) into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
