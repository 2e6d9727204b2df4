/*
 * Static share helpers that go through the shared AppApplication.mWxApi handle, so that field must
 * be set before any call. Each method shows a toast and returns when the client is missing;
 * otherwise it builds a web or image message and sends it. shareWeb takes its scene from the type
 * argument, while shareImage always targets the timeline and shareImageWx always targets a chat
 * session.
 */
package com.seldarel.nabel.utils;

import android.graphics.Bitmap;

import com.seldarel.nabel.AppApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WxShareUtils {
    /**
     * Only shareWeb reads these: 0 means chat session and 1 means timeline, and any other value
     * leaves the scene unassigned.
     */
    public static int SHARE_TYPE_SESSION = 0;
    public static int SHARE_TYPE_TIMELINE = 1;

    /**
     * 分享网页
     */
    public static void shareWeb(String url, String title, String content, Bitmap bitmap, int type) {
        if (!AppApplication.mWxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast("您还没有安装微信");
            return;
        }

        //WXWebpageObject :网页分享对象
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        //WXMediaMessage :微信多媒体消息封装
        WXMediaMessage webpageMsg = new WXMediaMessage(webpageObject);
        webpageMsg.title = title;
        webpageMsg.description = content;
        webpageMsg.setThumbImage(bitmap);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = webpageMsg;

        if (type == SHARE_TYPE_SESSION) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (type == SHARE_TYPE_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        AppApplication.mWxApi.sendReq(req);
    }

    /**
     * 分享图片
     */
    public static void shareImage(String title, String content, Bitmap bitmap) {
        if (!AppApplication.mWxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast("您还没有安装微信");
            return;
        }

        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        mediaMessage.title = title;
        mediaMessage.description = content;

        // The thumbnail is a 100x100 copy regardless of aspect ratio, so a 400x200 picture becomes
        // a square preview, while the full bitmap stays as the image payload.
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        // The caller's bitmap is recycled after both the image object and the scaled copy exist,
        // so callers must not use it after this call.
        bitmap.recycle();
        mediaMessage.setThumbImage(bmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = mediaMessage;
        // This method takes no type argument, so it always sends to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        AppApplication.mWxApi.sendReq(req);
    }

    public static void shareImageWx(String title, String content, Bitmap bitmap) {
        if (!AppApplication.mWxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast("您还没有安装微信");
            return;
        }

        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        mediaMessage.title = title;
        mediaMessage.description = content;

        // Same thumbnail and recycling steps as shareImage; only the scene differs.
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        mediaMessage.setThumbImage(bmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        AppApplication.mWxApi.sendReq(req);
    }

}
