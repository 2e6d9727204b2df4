/*
 * An image-loading abstraction, so that display calls do not depend on a particular loader
 * library, with operations to clear caches and report their size. Each display call takes a
 * Context or Activity, any source object and the target ImageView, and can also take a desired
 * width and height.
 */
package com.seldarel.nabel.interfaces;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载接口类 方便调用不同的第三方图片加载框架来实现加载图片
 */
public interface ImgLoader {


    void dispalyImg(Context context, Object obj, ImageView iv, int needWidth, int needHeight);

    void dispalyImg(Context context, Object obj, ImageView iv);

    void dispalyImg(Activity context, Object obj, ImageView iv, int needWidth, int needHeight);

    void dispalyImg(Activity context, Object obj, ImageView iv);

    /*清除内存 / 磁盘缓存*/
    void clearAllCache(Context context);

    /*清除磁盘缓存*/
    public void clearDiskCache(Context context);

    /*清除内存缓存*/
    public void clearMemoryCache(Context context);

    /*获取缓存大小*/
    public String getCacheSize();

}
