/*
 * Uploads local files or byte arrays to a single OSS bucket through the OSS Android SDK, either
 * blocking (upImage) or asynchronously with progress and completion forwarded to an OssUpCallback.
 * Each upload method first calls getOSs to build a fresh OSSClient from the credential fields and
 * endpoint. It then builds a PutObjectRequest whose key is a folder prefix, a slash and
 * objectName. The prefix is the caller's type, the literal "video", or today's date. Blocking
 * uploads return the object key or "" on failure, while async uploads hand the key to onSuccess.
 * upAsyncHeadImage also shows a spinner HUD on the caller's Activity and dismisses it when the
 * upload completes.
 */
package com.seldarel.nabel.net;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.seldarel.nabel.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

//阿里云OOS管理器
public class OOSManager {

    /**
     * The TYPE_ constants below are folder names used as key prefixes. For example, type
     * TYPE_HEADIMG with objectName "a.jpg" yields the key "headimg/a.jpg".
     */
    public static final String TAG = "OOSManager";


    /* 头像文件夹名称 */
    public static final String TYPE_HEADIMG = "headimg";
    /* 病历图 */
    public static final String TYPE_WITNESS = "witness";
    /* logo */
    public static final String TYPE_LOGO = "logo";
    /* 案例 */
    public static final String TYPE_CASE = "case";
    /* 案例CAD */
    public static final String TYPE_CASE_CAD = "case_CAD";
    /* 反馈 */
    public static final String TYPE_FEEDBACK = "feedback";
    /* 产品 */
    public static final String TYPE_PRODUCT = "product";
    /* 属性图 */
    public static final String TYPE_ATTR_IMG = "attr_img";
    /* 产品分类图 */
    public static final String TYPE_TYPE_IMG = "type_img";

    /* 视频 */
    public static final String TYPE_VIDEO = "video";


    /**
     * Reassigned by getOSs at the start of every upload. It is null until the first upload, so no
     * method may touch it before calling getOSs.
     */
    private OSS oss;
    private final String OSS_ACCESS_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private final String OSS_ACCESS_KEY = "YOUR_OSS_ACCESS_KEY_SECRET";
    /**
     * Public, static and non-final, so reassigning it changes the endpoint used by every later
     * getOSs call on any instance.
     */
    public static String P_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    /**
     * Every upload in this class writes into this one bucket.
     */
    private final String P_BUCKETNAME = "smi-nabel";

    /**
     * Created on the first getOSs call and reused afterwards. Only the byte-array upAsyncImage
     * reads it, to build the yyyyMMdd folder.
     */
    private SimpleDateFormat simpleDateFormat;


    private static OOSManager instance;

    public static OOSManager getInstance() {

        if (instance == null) {
            return new OOSManager();
        }
        return instance;
    }

    /**
     * Does no setup. The client, credentials and date format are all prepared lazily in getOSs.
     */
    public OOSManager() {

    }

    /**
     * 获取OOS
     *
     * @param mContext
     */
    private void getOSs(Context mContext) {
        // The provider is built from the two credential fields on every call, so changing them
        // requires no other code to run first.
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_ID, OSS_ACCESS_KEY);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求书，默认5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次
        // Replaces oss with a new client on each call. The Context is handed to the SDK client.
        oss = new OSSClient(mContext, P_ENDPOINT, credentialProvider);
        // The null guard creates the format once and then reuses it across uploads.
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        }
    }

    /**
     * OSS上传回调类
     * <p>
     * T 需要传递的参数
     */
    public static abstract class OssUpCallback<T> {
        /**
         * Holds an arbitrary caller value returned by getTag, so one callback type can tell which
         * item an upload belonged to. The manager itself never reads it.
         */
        private T tag;

        protected OssUpCallback(T tag) {
            this.tag = tag;
        }

        public T getTag() {
            return tag;
        }

        /**
         * Receives the object key. Most methods pass the bare key, while the byte-array
         * upAsyncImage prefixes the bucket name.
         */
        public abstract void onSuccess(String key);

        /**
         * Defaults to doing nothing. It receives the bytes sent so far and the total from the
         * SDK's progress callback.
         */
        public void onProgress(long currentSize, long totalSize) {

        }

        /**
         * Defaults to doing nothing. No exception details are passed, so subclasses cannot tell
         * client failures from service failures.
         */
        public void onFailure() {
        }

    }

    /**
     * 异步提交图片
     *
     * @param mContext
     * @param objectName
     * @param uploadFilePath
     * @param type
     * @param ossUpCallback
     */
    public void upAsyncImage(Context mContext, String objectName, String uploadFilePath, final String type, final OssUpCallback ossUpCallback) {

        // Must run first because it assigns oss, which asyncPutObject below uses.
        getOSs(mContext);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, type + "/" + objectName, uploadFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                ossUpCallback.onProgress(currentSize, totalSize);
            }
        });
        // 异步上传时可以设置回调
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        LogUtils.e("upImage Success ");
                        // Passes back the key as built, type + "/" + objectName, for example
                        // "case/123.jpg", without the bucket name.
                        ossUpCallback.onSuccess(request.getObjectKey());
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientExcepion, ServiceException serviceException) {
                        // 本地异常如网络异常等，服务异常时为null
                        if (clientExcepion != null) {
                            // Only the client exception is logged. serviceException is not logged,
                            // and onFailure receives neither exception.
                            LogUtils.e("upImage Failure " + clientExcepion.getMessage());
                        }
                        ossUpCallback.onFailure();
                    }
                });
    }


    /**
     * 同步提交图片
     *
     * @param mContext
     * @param objectName
     * @param uploadFilePath
     * @param type
     * @return objectKey
     */
    public String upImage(Context mContext, String objectName, String uploadFilePath, final String type) {
        // putObject below blocks until the upload finishes or fails, so this method should be
        // called off the UI thread.
        getOSs(mContext);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, type + "/" + objectName, uploadFilePath);
        try {
            // 同步上传
            PutObjectResult result = oss.putObject(put);
            LogUtils.d(TAG, "PutObject==" + "UploadSuccess");

            LogUtils.d(TAG, "ETag==" + result.getETag());
            LogUtils.d(TAG, "RequestId==" + result.getRequestId());
            LogUtils.d(TAG, "getObjectKey==" + put.getObjectKey());
            // Returns the key without the bucket name, for example "witness/p1.png", unlike the
            // byte-array async variant.
            return put.getObjectKey();
        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            LogUtils.e(TAG, "RequestId==" + e.getRequestId());

            LogUtils.e(TAG, "ErrorCode==" + e.getErrorCode());
            LogUtils.e(TAG, "HostId==" + e.getHostId());
            LogUtils.e(TAG, "RawMessage==" + e.getRawMessage());

        }
        // Reached after either exception type. Callers should test the result for an empty string,
        // not null.
        return "";
    }

    /**
     * A weak reference lets the manager avoid holding the Activity alive after it is destroyed.
     */
    private WeakReference<Activity> mReference;
    /**
     * Shared field that each upAsyncHeadImage call overwrites, so completion handlers dismiss
     * whichever HUD was created most recently.
     */
    private KProgressHUD hud;

    /**
     * mContext must be an Activity, because the cast below throws ClassCastException for any other
     * Context.
     */
    public void upAsyncHeadImage(Context mContext, String objectName, String uploadFilePath, final String type, final OssUpCallback ossUpCallback) {
        mReference = new WeakReference((Activity) mContext);
        if (mReference.get() != null) {
            hud = KProgressHUD.create(mReference.get())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }

        // Shows the HUD only while the Activity exists and is not finishing, and only if it is not
        // already showing.
        if (getAct() != null && !getAct().isFinishing()) {
            if (hud != null && !hud.isShowing()) {
                hud.show();
            }
        }

        // The HUD is set up before the client is built, so the spinner appears before the upload
        // is queued.
        getOSs(mContext);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, type + "/" + objectName, uploadFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                ossUpCallback.onProgress(currentSize, totalSize);
            }
        });
        // 异步上传时可以设置回调
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The caller's callback runs before the HUD is dismissed.
                        ossUpCallback.onSuccess(request.getObjectKey());
                        // Checks that the Activity still exists and is not finishing before
                        // touching the dialog.
                        if (getAct() != null && !getAct().isFinishing()) {
                            if (hud != null && hud.isShowing()) {
                                hud.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientExcepion, ServiceException serviceException) {
                        // Failure follows the same order as success: the callback first, then the
                        // guarded dismiss.
                        ossUpCallback.onFailure();
                        if (getAct() != null && !getAct().isFinishing()) {
                            if (hud != null && hud.isShowing()) {
                                hud.dismiss();
                            }
                        }
                    }
                });
    }


    /**
     * 异步提交图片
     *
     * @param mContext
     * @param objectName
     * @param data
     * @param ossUpCallback
     */
    public void upAsyncImage(Context mContext, String objectName, byte[] data, final OssUpCallback ossUpCallback) {
        // Must come before the key is built, because getOSs is where simpleDateFormat is first
        // created.
        getOSs(mContext);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, simpleDateFormat.format(date) + "/" + objectName, data);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                ossUpCallback.onProgress(currentSize, totalSize);
            }
        });
        // 异步上传时可以设置回调
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Unlike every other method, this one reports bucket + "/" + key, giving
                        // "<bucket>/<yyyyMMdd>/<objectName>".
                        ossUpCallback.onSuccess(P_BUCKETNAME + "/" + request.getObjectKey());
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientExcepion, ServiceException serviceException) {
                        ossUpCallback.onFailure();
                    }
                });

    }


    /**
     * 同步提交图片
     *
     * @param mContext
     * @param objectName
     * @param data
     * @param type
     * @return objectKey
     */
    public String upImage(Context mContext, String objectName, byte[] data, final String type) {
        // Behaves the same as the file-path upImage but uploads the byte array, and returns "" on
        // failure.
        getOSs(mContext);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, type + "/" + objectName, data);
        try {
            // 同步上传
            PutObjectResult result = oss.putObject(put);
            LogUtils.d(TAG, "PutObject==" + "UploadSuccess");

            LogUtils.d(TAG, "ETag==" + result.getETag());
            LogUtils.d(TAG, "RequestId==" + result.getRequestId());
            LogUtils.d(TAG, "getObjectKey==" + put.getObjectKey());
            return put.getObjectKey();
        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            LogUtils.e(TAG, "RequestId==" + e.getRequestId());

            LogUtils.e(TAG, "ErrorCode==" + e.getErrorCode());
            LogUtils.e(TAG, "HostId==" + e.getHostId());
            LogUtils.e(TAG, "RawMessage==" + e.getRawMessage());

        }
        return "";
    }

    public void upAsyncVideo(Context mContext, String objectName, String uploadFilePath, final OssUpCallback ossUpCallback) {
        // The folder is always the literal "video", the same value as TYPE_VIDEO, regardless of
        // caller input.
        getOSs(mContext);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(P_BUCKETNAME, "video" + "/" + objectName, uploadFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                ossUpCallback.onProgress(currentSize, totalSize);
            }
        });
        // 异步上传时可以设置回调
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Reports the key as "video/" + objectName, without the bucket name.
                        ossUpCallback.onSuccess(request.getObjectKey());
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientExcepion, ServiceException serviceException) {
                        ossUpCallback.onFailure();
                    }
                });
    }

    /**
     * mReference is assigned only in upAsyncHeadImage. Every call to this method comes from inside
     * that method after the assignment, so it is never read while null.
     */
    private Activity getAct() {
        return mReference.get();
    }


}
