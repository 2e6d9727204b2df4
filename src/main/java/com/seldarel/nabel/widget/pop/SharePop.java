/*
 * A share sheet for one item: a card showing a cover, a QR code, a name and a model number, plus
 * actions to share as a WeChat web link to a chat or the timeline, save the card to the gallery,
 * or cancel. setData must run first, because both share paths read shareBean, name and content.
 * Images load through Glide with the options built in the constructor. Video covers and share
 * thumbnails are fetched on plain background threads and applied back on the main thread.
 */
package com.seldarel.nabel.widget.pop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.seldarel.nabel.R;
import com.seldarel.nabel.bean.ShareBean;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.utils.BitmapUtil;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.utils.WxShareUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePop extends BasePop implements View.OnClickListener {

    private ImageView iv_cover;
    private ImageView iv_qr;
    private TextView tv_name;
    private TextView tv_model_number;
    private TextView tv_share_wechat;
    private TextView tv_share_moments;
    private TextView share_save;
    private TextView tv_cancel;
    /**
     * Held as an Activity for isFinishing, runOnUiThread and the content resolver.
     */
    private Activity mContext;
    private ShareBean shareBean;
    private RequestOptions options;
    private String name;
    private String content;
    private CardView cardView;

    public SharePop(Activity context) {
        super(context);
        mContext = context;
        View view = View.inflate(context, R.layout.window_share, null);
        initView(view);
        setContentView(view);
        // The same image serves as placeholder and error, with no fade and no disk cache, so each
        // load comes from memory or the network.
        options = new RequestOptions().error(R.mipmap.icon_place_small).placeholder(R.mipmap.icon_place_small).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    private void initView(View view) {
        iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_model_number = (TextView) view.findViewById(R.id.tv_model_number);
        tv_share_wechat = (TextView) view.findViewById(R.id.tv_share_wechat);
        tv_share_moments = (TextView) view.findViewById(R.id.tv_share_moments);
        share_save = (TextView) view.findViewById(R.id.share_save);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        cardView = (CardView) view.findViewById(R.id.cardView);

        tv_share_wechat.setOnClickListener(this);
        tv_share_moments.setOnClickListener(this);
        share_save.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    public void setData(ShareBean shareBean,String coverUrl,String name,String modelNumber,String content) {
        // When the activity is finishing, nothing is loaded and the fields keep any earlier
        // values.
        if(mContext.isFinishing())return;
        this.shareBean = shareBean;
        this.name = name;
        this.content = content;
        // An empty cover URL leaves whatever image the cover already had.
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(mContext).load(ApiManager.createImgURL(coverUrl)).apply(options).into(iv_cover);
        }
        // The QR code uses the IMG_T form of the image URL, as do the share thumbnails.
        Glide.with(mContext).load(ApiManager.createImgURL(shareBean.getQcode(), ApiManager.IMG_T)).apply(options).into(iv_qr);
        tv_name.setText(name);
        tv_model_number.setText(modelNumber);
    }

    public void setData(ShareBean shareBean,String coverUrl,String name,String modelNumber,String content,boolean isVideo){
        if(mContext.isFinishing())return;
        this.shareBean = shareBean;
        this.name = name;
        this.content = content;
        // The cover's tag names the share it is for, so a late video frame of an earlier share is
        // dropped.
        iv_cover.setTag(R.id.iv_cover, coverUrl);
        if (!TextUtils.isEmpty(coverUrl)) {
            //判断视频图片还是图片
            if (isVideo) {
                // For video covers, a frame is fetched off the main thread (it blocks on the
                // network) and shown on it; until then, or if that fails, the placeholder shows.
                iv_cover.setImageResource(R.mipmap.icon_place_small);
                new Thread(() -> {
                    Bitmap netVideoBitmap = BitmapUtil.getNetVideoBitmap((String) ApiManager.createImgURL(coverUrl));
                    mContext.runOnUiThread(() -> {
                        if (netVideoBitmap != null && coverUrl.equals(iv_cover.getTag(R.id.iv_cover))) {
                            iv_cover.setImageBitmap(netVideoBitmap);
                        }
                    });
                }).start();
            } else {
                Glide.with(mContext).load(ApiManager.createImgURL(coverUrl)).apply(options).into(iv_cover);
            }
        }
        Glide.with(mContext).load(ApiManager.createImgURL(shareBean.getQcode(), ApiManager.IMG_T)).apply(options).into(iv_qr);
        tv_name.setText(name);
        tv_model_number.setText(modelNumber);
    }

    /**
     * Renders a view at its current size; it must already be laid out, because Bitmap.createBitmap
     * throws for a zero width or height. The bitmap starts transparent, so the white fill gives
     * the saved JPEG a white background. layout moves the view to the origin so it is drawn from
     * the bitmap's corner.
     */
    public Bitmap viewConversionBitmap(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share_wechat:
                // SESSION sends the link to a single chat and TIMELINE posts it to Moments.
                share(WxShareUtils.SHARE_TYPE_SESSION);
                break;
            case R.id.tv_share_moments:
                share(WxShareUtils.SHARE_TYPE_TIMELINE);
                break;
            case R.id.share_save:
                savePic();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * The thumbnail is loaded off the main thread (Glide's blocking get refuses to run on it); the
     * link is then shared from the main thread.
     */
    private void share(int type) {
        new Thread(() -> {
            try {
                // Integer.MIN_VALUE for both sizes is Glide's original-size value, so the QR image
                // is fetched at full size.
                Bitmap bitmap = Glide.with(mContext)
                        .asBitmap()
                        .load(ApiManager.createImgURL(shareBean.getQcode(), ApiManager.IMG_T))
                        .apply(options).into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                mContext.runOnUiThread(() -> WxShareUtils.shareWeb(shareBean.getSite(), name, content, bitmap, type));
            } catch (Exception e) {
                e.printStackTrace();
                // If the thumbnail fails to load, the link is still shared, just without an image.
                mContext.runOnUiThread(() -> WxShareUtils.shareWeb(shareBean.getSite(), name, content, null, type));
            }
        }).start();
    }

    /**
     * Renders the card to a bitmap, writes it as a quality-100 JPEG named by the current
     * milliseconds into the share folder, then adds it to the system gallery. Any failure shows a
     * toast and returns with the sheet still open; on success it toasts, requests a media scan and
     * dismisses.
     */
    private void savePic() {
        Bitmap bitmap = viewConversionBitmap(cardView);
        // 首先保存图片
        File sdCardDir = new File(Constants.SDCARD_SHARE);
        if (!sdCardDir.exists()) {
            // If the folder cannot be made, createNewFile below throws and the failure toast is
            // shown.
            sdCardDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(sdCardDir, fileName);
        try {
            //创建文件
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            ToastUtils.showToast("保存到相册失败");
            e.printStackTrace();
            return;
        }

        //把文件插入到系统图库
        try {
            // insertImage copies the file into the gallery under fileName and returns null when it
            // fails.
            if (MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null) == null) {
                ToastUtils.showToast("保存到相册失败");
                return;
            }
        } catch (FileNotFoundException e) {
            ToastUtils.showToast("保存到相册失败");
            e.printStackTrace();
            return;
        }
        ToastUtils.showToast("图片保存成功");
        //保存图片后发送广播通知更新数据库
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(sdCardDir.getPath()))));

        // Reached only after both the file write and the gallery insert succeed.
        dismiss();
    }
}
