/*
 * Shows a swipeable pager of images with a position counter and a button that saves the current
 * image. newIntent stores the URL list in the intent as a JSON string, and onCreate parses it back
 * with a TypeToken before filling PhotoViewPager through MyImageAdapter. currentPosition follows
 * the selected page; the counter text and the download target both come from it. A download goes
 * through OkGo into Constants.SDCARD_SHARE, unless a file with the same name is already there, and
 * is then added to the media store.
 */
package com.seldarel.nabel.activity.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.adapter.MyImageAdapter;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.FileUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * Description:大图的展示
 */
public class ShowImageActivity extends AppCompatActivity {
    private PhotoViewPager photoViewPager;
    private TextView tv_count;
    private ImageView iv_download;

    private MyImageAdapter adapter;
    private List<String> urlList;
    /**
     * A 0-based page index; the counter shows it plus one.
     */
    private int currentPosition;//当前position

    public static void newIntent(final Context context, final List<String> urls, int currentPosition) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("urls", ConvertGson.toJson(urls));
        intent.putExtra("currentPosition", currentPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        photoViewPager = findViewById(R.id.photoViewPager);
        tv_count = findViewById(R.id.tv_count);
        iv_download = findViewById(R.id.iv_download);

        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (urlList == null || urlList.isEmpty()) {
                    return;
                }
                if (!SystemUtil.isNetworkConnected(ShowImageActivity.this)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                // The button stays disabled until the success, error or already-saved branch
                // enables it again, which blocks repeated taps during a request.
                iv_download.setEnabled(false);
                imageDownload(urlList.get(currentPosition));
            }
        });

        String json = getIntent().getStringExtra("urls");
        // Defaults to 0, the first image, when the extra is missing.
        currentPosition = getIntent().getIntExtra("currentPosition", 0);
        if (!TextUtils.isEmpty(json)) {
            urlList = ConvertGson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        if (urlList != null && !urlList.isEmpty()) {
            adapter = new MyImageAdapter(urlList, this);
            photoViewPager.setAdapter(adapter);
            photoViewPager.setCurrentItem(currentPosition, false);
            // currentPosition + 1 is evaluated as an int before the string concatenation. Example:
            // page index 2 of 5 URLs shows "3/5".
            tv_count.setText(currentPosition + 1 + "/" + urlList.size());
            photoViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    currentPosition = position;
                    tv_count.setText(currentPosition + 1 + "/" + urlList.size());
                }
            });
        }
    }


    /**
     * 图片下载
     *
     * @param url
     */
    private void imageDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only the last path segment of the URL names the saved file. Two URLs that end in the
        // same name map to the same target, so the second one reports that the image is already
        // saved.
        final File fileSource = new File(url);
        File fileNew = new File(Constants.SDCARD_SHARE + fileSource.getName());
        if (!FileUtils.isFileExists(fileNew)) {
            // The download URL comes from ApiManager.createImgURL(url, ApiManager.IMG_F), and
            // FileCallback writes the body to the target's parent directory under its name.
            OkGo.<File>get(ApiManager.createImgURL(url, ApiManager.IMG_F)).execute(new FileCallback(fileNew.getParent(), fileNew.getName()) {
                @Override
                public void onSuccess(Response<File> response) {
                    iv_download.setEnabled(true);
                    ToastUtils.showShortToast("图片保存成功");
                    File file = response.body();
                    //添加到媒体库
                    try {
                        String path = file.getPath();
                        MediaStore.Images.Media.insertImage(getContentResolver(), path, file.getName(), file.getName());
                        ShowImageActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    ToastUtils.showShortToast("图片保存失败");
                    iv_download.setEnabled(true);
                }
            });
        } else {
            // When the file already exists, no request is made; the button is enabled again and a
            // toast reports the image as saved.
            iv_download.setEnabled(true);
            ToastUtils.showShortToast("图片已保存");
        }
    }

}
