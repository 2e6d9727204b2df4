/*
 * Wraps the WeChat OpenSDK in a lazily created singleton that registers the app once and then
 * builds share and launch requests. Most methods first check that the client is installed, and if
 * it is not they show a toast and send nothing. Otherwise a method fills a media object, wraps it
 * in a WXMediaMessage, and puts that in a SendMessageToWX.Req with a transaction label and scene.
 * The request then goes to the static IWXAPI handle that the constructor set.
 */
package com.seldarel.nabel.utils;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.seldarel.nabel.AppApplication;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatHelper {

    /**
     * Values for the type argument: 0 selects the chat session scene and 1 the timeline.
     */
    public static int SHARE_TYPE_SESSION = 0;
    public static int SHARE_TYPE_TIMELINE = 1;

    private static WechatHelper instance;
    private static IWXAPI api;

    /**
     * Creates the handle against the application context and registers the same app id here, so
     * every later sendReq goes out under that registration.
     */
    private WechatHelper() {
        api = WXAPIFactory.createWXAPI(AppApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * The outer test skips the lock once the instance exists. The inner test stops a thread that
     * passed the outer test during construction from building a second instance and registering
     * again.
     */
    public static WechatHelper getInstance() {
        if (instance == null) {
            synchronized (WechatHelper.class) {
                if (instance == null) {
                    instance = new WechatHelper();
                }
            }
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * 分享网页
     */
    public void shareWeb(String url, String title, String content, Bitmap bitmap, int type) {
        if (!this.getApi().isWXAppInstalled()) {
            showToast();
            return;
        }

        //WXWebpageObject :网页分享对象
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        //WXMediaMessage :微信多媒体消息封装
        WXMediaMessage webpageMsg = new WXMediaMessage(webpageObject);
        webpageMsg.title = title;
        webpageMsg.description = content;
        // The caller's bitmap becomes the link thumbnail and is not recycled here, so the caller
        // still owns it.
        webpageMsg.setThumbImage(bitmap);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = webpageMsg;

        // For example, type 2 matches neither branch, so the request is sent with whatever scene
        // the new Req already carried.
        if (type == SHARE_TYPE_SESSION) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (type == SHARE_TYPE_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        this.getApi().sendReq(req);
    }

    /**
     * 分享图片
     */
    public void shareImage(String title, String content, Bitmap bitmap, int type) {
        if (!this.getApi().isWXAppInstalled()) {
            showToast();
            return;
        }

        // The full bitmap is the shared image itself, and no separate thumbnail is set.
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        mediaMessage.title = title;
        mediaMessage.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img";
        req.message = mediaMessage;

        if (type == SHARE_TYPE_SESSION) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (type == SHARE_TYPE_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        this.getApi().sendReq(req);
    }

    /*
     * 分享视频到朋友圈或会话
     */
    public void shareVideo(String url, String title, String content, Bitmap bitmap, int type) {

        // 初始化一个WXVideoObject对象
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;

        // 用WXVideoObject的mediaObject构造一个具体的媒体消息对象
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = content;

        // The thumbnail is taken before the recycle below, and after this call the caller's bitmap
        // can no longer be drawn or reused.
        msg.setThumbImage(bitmap);


        bitmap.recycle();

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "video";
        req.message = msg;
        if (type == SHARE_TYPE_SESSION) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (type == SHARE_TYPE_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }


        // 调用api接口，发送数据到微信
        api.sendReq(req);

    }

    /**
     * 跳转至微信小程序分享
     *
     * @param path        跳转地址
     */
    public void shareMiniProgramWx(String title, String desc, Bitmap localBitmap, String path) {
        //1.判断是否安装了微信客户端
        if (!this.getApi().isWXAppInstalled()) {
            showToast();
            return;
        }
        //2.初始化一个WXMiniProgramObject，填充小程序的原始ID和拉起的页面
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // Only the title, description, thumbnail and page path come from the caller. The fallback
        // web address, release build type and mini program id are fixed, and the scene is always a
        // chat session.
        miniProgramObj.webpageUrl = "http://www.qq.com";
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径
        //3.用WXMiniProgramObj对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title; // 标题
        msg.description = desc;  // 描述

        //4.构造一个Req
        msg.setThumbImage(Bitmap.createScaledBitmap(localBitmap, 300, 300, true));
        // The thumbnail set just above is a 300x300 copy whatever the source shape, so 600x300 is
        // squashed to half width. localBitmap itself is left unrecycled.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction 用于唯一标识一个请求
        req.transaction = "miniProgram";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //5.调用api接口，发送数据到微信
        this.getApi().sendReq(req);


    }

    /*
    跳转到小程序
     */
    public void jumpAppletWX(String path) {
        //1.判断是否安装了微信客户端
        if (!this.getApi().isWXAppInstalled()) {
            showToast();
            return;
        }
        //2.初始化一个WXLaunchMiniProgram.Req，填充小程序的原始ID和拉起的页面
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // Opens the mini program instead of sharing it: the id is fixed, path picks the page, and
        // the release build is always launched.
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        this.getApi().sendReq(req);
    }

    /**
     * Uses the application context, so callers without an Activity can show it too.
     */
    private void showToast() {
        Toast.makeText(AppApplication.getInstance(), "您还没有安装微信", Toast.LENGTH_SHORT).show();
    }


}
