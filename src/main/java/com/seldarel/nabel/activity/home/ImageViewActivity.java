/*
 * Shows one image full screen with pinch zoom, and offers a shortcut to the related case and a
 * save-to-gallery button. The image is read from the local hidden image folder when that file
 * exists; otherwise it is loaded from the server URL that ApiManager builds. Saving copies or
 * downloads the image into Constants.SDCARD_SHARE under its original file name. It then broadcasts
 * a media scan so the file shows up in the gallery.
 */
package com.seldarel.nabel.activity.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.activity.cases.CaseDetailActivity;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.utils.FileUtils;
import com.seldarel.nabel.utils.ToastUtils;

import java.io.File;

public class ImageViewActivity extends BaseActivity implements View.OnClickListener {
    private RequestOptions options;
    private ImageView iv_look_all;
    private ImageView iv_download;
    public static final String IMG_PATH = "imgPath";
    public static final String IMG_ID = "imgID";
    /**
     * Case id passed to CaseDetailActivity by the look-all button. It is 0 if the intent carries
     * no IMG_ID.
     */
    private int imgID;

    public static void newIntent(Context context, int imgID, String imgPath) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra(IMG_ID, imgID);
        intent.putExtra(IMG_PATH, imgPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is set before setContentView so the layout is measured without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_view);
        // The same placeholder covers loading and failure. DiskCacheStrategy.NONE keeps Glide from
        // caching this image on disk.
        options = new RequestOptions()
                .error(R.mipmap.icon_place_big)
                .placeholder(R.mipmap.icon_place_big)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        FrameLayout root = findViewById(R.id.root);
        // Tapping anywhere on the backdrop closes the viewer.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        final String imgPath = getIntent().getStringExtra(IMG_PATH);
        imgID = getIntent().getIntExtra(IMG_ID, 0);
        PhotoView photoView = findViewById(R.id.image);
        iv_look_all = findViewById(R.id.iv_look_all);
        iv_look_all.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_download = findViewById(R.id.iv_download);
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDownload(imgPath);
            }
        });
        String imgUrl;
        // The local copy wins whenever it exists. Only otherwise is a server URL built with the
        // IMG_F size.
        if (FileUtils.isFileExists(Constants.SDCARD_HIDE_PATH + imgPath)) {
            imgUrl = Constants.SDCARD_HIDE_PATH + imgPath;
        } else {
            imgUrl = ApiManager.createImgURL(imgPath, ApiManager.IMG_F);
        }
        Glide.with(ImageViewActivity.this).load(imgUrl).apply(options).into(photoView);


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_look_all) {
            CaseDetailActivity.newIntent(this, imgID);
        } else if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    /**
     * Does nothing for an empty path. Only the file-name part of originPath names the target, e.g.
     * a path ending in /c.jpg saves to SDCARD_SHARE + "c.jpg".
     */
    private void imageDownload(String originPath) {
        if (TextUtils.isEmpty(originPath)) {
            return;
        }
        File originFile = new File(originPath);
        String originName = originFile.getName();
        final File targetFile = new File(Constants.SDCARD_SHARE + originName);
        // If a file with that name is already in the share folder, the user is only told it is
        // saved, and no copy or download happens.
        if (!FileUtils.isFileExists(targetFile)) {
            // A path containing "storage" is treated as a file on the device and copied directly.
            // Any other path is downloaded from the server.
            if (originPath.contains("storage")) {
                boolean copyFile = FileUtils.copyFile(originFile, targetFile);
                if (copyFile) {
                    ToastUtils.showShortToast("图片保存成功");
                    Uri localUri = Uri.fromFile(new File(targetFile.getPath()));
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                    // The scan broadcast makes the new file visible to gallery apps; the download
                    // branch below does the same.
                    sendBroadcast(scannerIntent);
                } else {
                    ToastUtils.showShortToast("图片保存失败");
                }
            } else {
                // FileCallback writes the response straight into the target's folder under the
                // target's name.
                OkGo.<File>get((String) ApiManager.createImgURL(originPath)).execute(new FileCallback
                        (targetFile.getParent(), targetFile.getName()) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        ToastUtils.showShortToast("图片保存成功");
                        File file = response.body();
                        Uri localUri = Uri.fromFile(new File(file.getPath()));
                        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                        sendBroadcast(scannerIntent);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        ToastUtils.showShortToast("图片保存失败");
                    }
                });
            }
        } else {
            ToastUtils.showShortToast("图片已保存");
        }
    }
}
