/*
 * Runs as a foreground sync service that pulls product, case and template records into the Realm
 * database, stores attribute, category and record-item lists as JSON in preferences, and downloads
 * the images those records use to local storage. onCreate drives everything: it reads saved
 * cursors from preferences, starts each fetch, and starts the three image passes when automatic
 * mode is on. Record fetches page forward by calling themselves from their success callback,
 * saving the last item's time as a resume cursor. Image passes run on a thread pool and check
 * shared start, stop and pass fields that START and STOP MessageEvents change on the main thread.
 * onDestroy sets isStop, closes Realm and shuts both pools down, and the loops and callbacks check
 * for this before doing more work.
 */
package com.seldarel.nabel.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CaseBean;
import com.seldarel.nabel.bean.ImageUpdate;
import com.seldarel.nabel.bean.ItemArrBean;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.MessageEvent;
import com.seldarel.nabel.bean.ProductBean;
import com.seldarel.nabel.bean.ProductTypeAttr;
import com.seldarel.nabel.bean.ProductTypeBean;
import com.seldarel.nabel.bean.TemplateBean;
import com.seldarel.nabel.bean.TemplateList;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.CaseManager;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.net.ProductManager;
import com.seldarel.nabel.net.TemplateManger;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.HttpDownloader;
import com.seldarel.nabel.utils.SpUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownService extends Service {

    private String TAG = "DownService";
    /**
     * Opened in onCreate and closed in onDestroy. Record callbacks test isClosed before writing
     * because a response can arrive after the service has been destroyed.
     */
    private Realm realm;
    private SpUtils spUtils;
    private Gson gson;
    /**
     * Runs the image passes. Ten threads let the product, case and template passes run at once,
     * and let a restarted pass run beside an older loop that has not yet noticed it was
     * superseded.
     */
    private ExecutorService executorService;
    /**
     * Carries only the five-minute login-log task. Shutting it down in onDestroy ends the
     * repetition, because a scheduled pool drops periodic tasks on shutdown by default.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Held from onCreate until onDestroy so downloads keep running while the screen is off.
     */
    private PowerManager.WakeLock mWakeLock;//电源锁

    /**
     * Page size sent with the product and case fetches. The template fetch is not paged.
     */
    private int limit = 300;//每页数量

    /**
     * Set true only in onDestroy. Each image loop reads it before every file, and each image
     * callback reads it before submitting work.
     */
    private boolean isStop = false;//任务结束

    @Override
    public void onCreate() {
        super.onCreate();
        isStop = false;
        // Taken first so the CPU stays awake for the requests started below. A partial lock does
        // not keep the screen on.
        acquireWakeLock();

        executorService = Executors.newFixedThreadPool(10);//创建线程池 固定10个线程
        scheduledExecutorService = Executors.newScheduledThreadPool(1);//创建固定的线程池,返回的ScheduledExecutorService
        gson = new Gson();//创建json接收实例
        realm = AppApplication.getRealmInstance();//创建数据库的实例
        spUtils = AppApplication.getInstance().getSpUtils();
        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册接收事件
        }

        // Defaults make automatic image download the norm. A version of 0 always differs from 15,
        // so a first run goes through clearDataCache.
        is_automate = spUtils.getString("sp_automate", "1");
        versionCode = spUtils.getInt("sp_version_code", 0);
        // Must run before the cursors are read back below, so after a version change the restored
        // fields receive the blanks written there.
        clearDataCache();
        clearImgCache();

        //数据库中获取以前数据是否存在
        long case_count = realm.where(CaseBean.class).count();
        long product_count = realm.where(ProductBean.class).count();
        long template_count = realm.where(TemplateBean.class).count();

        // Cursors are restored only when all three tables hold rows; otherwise the field
        // initializers stay in use. For example, with 500 products but no cases, every fetch,
        // including the product fetch, starts with a blank date and type "1".
        if (case_count > 0 && product_count > 0 && template_count > 0) {
            product_type = spUtils.getString("sp_product_up_type", "1");
            product_up_date = spUtils.getString("sp_product_up_date", "");
            product_img_is = spUtils.getString("sp_product_img_is", "");
            case_type = spUtils.getString("sp_case_up_type", "1");
            case_up_date = spUtils.getString("sp_case_up_date", "");
            case_img_is = spUtils.getString("sp_case_img_is", "");
            template_up_date = spUtils.getString("sp_template_up_date", "");
            template_img_is = spUtils.getString("sp_template_img_is", "");
        }

        //记录项
        getRecordItem();
        //保存产品数据、属性及分类
        getProductUpdate();
        // These requests are asynchronous, so the order of these calls does not fix the order in
        // which their responses arrive.
        get_product_attr();
        get_product_type();
        //保存案例数据及属性
        get_case_update();
        get_case_attr();
        //保存样板间记录
        get_template_update();

        //保存图片及详情
        if ("1".equals(is_automate)) {
            // Start flags are set before launching so a START event during the pass is ignored. In
            // manual mode they are false, so the first START event for each kind launches it.
            case_img_start = true;
            product_img_start = true;
            template_img_start = true;
            // Each pass reads its own image cursor from preferences, not from the fields restored
            // above.
            getProductImgUpdate();
            get_case_img_update();
            get_template_img_update();
        } else {
            case_img_start = false;
            product_img_start = false;
            template_img_start = false;
        }

        //添加用户登录记录
        up_login_log();
    }

    @Override
    public void onDestroy() {
        // Set first so running image loops return at their next check instead of starting another
        // file.
        isStop = true;
        realm.close();
        // Lets the current download finish but accepts no new tasks. Image callbacks test isStop
        // before calling execute, which would be rejected after shutdown.
        executorService.shutdown();
        scheduledExecutorService.shutdown();
        // Compaction follows the close of this service's Realm instance.
        Realm.compactRealm(AppApplication.realmConfig);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//注销接收事件
        }
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Schema marker stored in preferences and compared with 15 in clearDataCache.
     */
    private int versionCode = 0;

    /**
     * 清除 产品/案例/样板间 数据缓存
     */
    private void clearDataCache() {
        // For example, a stored 14 leads to writing 15 and blanking the record cursors, and the
        // next launch reads 15 and skips this block. The image cursors are not touched here.
        if (15 != versionCode)//版本不同 清除更新记录
        {
            spUtils.putInt("sp_version_code", 15);

            spUtils.putString("sp_product_up_type", "");
            spUtils.putString("sp_product_up_date", "");
            spUtils.putString("sp_product_is", "");
            spUtils.putString("sp_case_up_type", "");
            spUtils.putString("sp_case_up_date", "");
            spUtils.putString("sp_case_is", "");
            spUtils.putString("sp_template_up_date", "");
        }

    }

    private void clearImgCache() {
    }

    /**
     * 创建通知栏
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        Notification.Builder builder = new Notification.Builder(this.getApplication())
                .setContentTitle("数据更新")
                .setContentText("正在更新数据")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent);
        // From Android O a notification needs a channel. This one has minimum importance, no light
        // or badge, and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "CHANNEL_ONE_ID";
            String CHANNEL_ONE_NAME = "CHANNEL_ONE_NAME";
            NotificationChannel channel = null;
            channel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
            channel.setShowBadge(false);//是否显示角标
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ONE_ID);
        }
        Notification notification = builder.build();
        // Replaces any defaults with sound only.
        notification.defaults = Notification.DEFAULT_SOUND;
        // Every start command reuses id 1, so repeated starts update one notification rather than
        // adding more.
        startForeground(1, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only in started form.
        return null;
    }

    /**
     * EventBus事件
     *
     * @param eventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent eventBus) {
        if (eventBus == null) return;
        switch (eventBus.getType_code()) {
            // Restarts only when the start flag is false, so a repeated START while a pass runs
            // does not launch a second one. The stop flag is cleared first; otherwise the new
            // pass's callback would discard its list at the stop check.
            case Constants.EV_PRODUCT_START:
                if (!product_img_start) {
                    product_img_start = true;
                    product_img_stop = false;
                    getProductImgUpdate();
                }
                break;
            // Only sets flags. The loop sees them before its next file, so a download already in
            // progress completes, and a request still in flight drops its list when it returns.
            case Constants.EV_PRODUCT_STOP:
                product_img_start = false;
                product_img_stop = true;
                break;
            case Constants.EV_CASE_START:
                if (!case_img_start) {
                    case_img_start = true;
                    case_img_stop = false;
                    get_case_img_update();
                }
                break;
            case Constants.EV_CASE_STOP:
                case_img_start = false;
                case_img_stop = true;
                break;
            case Constants.EV_TEMPLATE_START:
                if (!template_img_start) {
                    template_img_start = true;
                    template_img_stop = false;
                    get_template_img_update();
                }
                break;
            case Constants.EV_TEMPLATE_STOP:
                template_img_start = false;
                template_img_stop = true;
                break;
        }
    }

    //产品
    private int product_page = 1;
    /**
     * Date cursor sent to the server. It is restored in onCreate and never refreshed while paging,
     * so every page in one run sends the same value.
     */
    private String product_up_date = "";
    /**
     * Reloaded from preferences at the start of each pass.
     */
    private String product_img_up_date = "";
    /**
     * Sent with each product page. Paging stores "2" while more pages remain and "1" once the last
     * page is saved.
     */
    private String product_type = "1";
    private String product_img_type = "";
    /**
     * Read once in onCreate. When it is "1", progress events are not posted; later writes to the
     * preference do not change it during this service's life.
     */
    private String product_img_is;//是否 更新/下载 数据

    //案例
    private int case_page = 1;
    private String case_up_date = "";
    private String case_type = "1";
    private String case_img_up_date = "";
    private String case_img_type = "";
    private String case_img_is;//是否 更新/下载 数据

    //样板间
    private String template_up_date = "";
    private String template_img_up_date = "";
    private String template_img_type = "";
    private String template_img_is;//是否 更新/下载 数据

    //自动更新
    private String is_automate;
    /**
     * True while a pass is launched or running. START events check it, and loops clear it when
     * they stop early.
     */
    private boolean case_img_start = true;
    private boolean product_img_start = true;
    private boolean template_img_start = true;
    /**
     * Set by STOP events and by early loop exits. Callbacks and every loop iteration check it.
     */
    private boolean case_img_stop = false;
    private boolean product_img_stop = false;
    private boolean template_img_stop = false;
    // Raised as each image pass starts. A loop of an earlier pass (stopped and then restarted
    // before it saw the stop) returns when it sees another value, leaving the flags alone.
    private volatile int case_img_pass = 0;
    private volatile int product_img_pass = 0;
    private volatile int template_img_pass = 0;

    /**
     * 获取产品数据
     */
    private void getProductUpdate() {
        // The request uses the current page number, so each recursive call asks for the next page
        // with an unchanged date and type.
        ProductManager.getInstance().getProductUpdate(product_page, limit, product_up_date, product_type, new JsonCallback<BaseRespone<ListBean<ProductBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ProductBean>>> response) {
                BaseRespone<ListBean<ProductBean>> respone;
                respone = response.body();
                List<ProductBean> list = respone.data.getList();
                Log.d(TAG, "获取产品更新==总页数：" + respone.data.getPages() + "，当前页：" + product_page + ",更新数：" + (null == list ? 0 : list.size()));
                // Skips saving if onDestroy has already closed Realm.
                if (realm.isClosed()) return;
                if (null != list && !list.isEmpty()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Rows whose primary key already exists are replaced, so fetching the
                            // same page again does not create duplicates.
                            realm.insertOrUpdate(list);
                        }
                    });

                        /*
                        更新时间及跟新状态
                         */
                    spUtils.putString("sp_product_up_date", list.get(list.size() - 1).getOtime());

                    // With 3 pages, page 1 leads to page 2, then page 3. Page 3 is not below 3, so
                    // it writes type "1" and marks the data present. The "2" is written after the
                    // next request is sent, before its response arrives.
                    if (product_page < respone.data.getPages()) {
                        product_page++;
                        getProductUpdate();
                        spUtils.putString("sp_product_up_type", "2");
                    } else {
                        spUtils.putString("sp_product_up_type", "1");
                        spUtils.putString("sp_product_is", "1");
                    }
                } else {
                    // An empty reply marks the data present only if the table already has rows, so
                    // a first run that returns nothing leaves the flag unset.
                    long product_count = realm.where(ProductBean.class).count();
                    if (product_count > 0) {
                        spUtils.putString("sp_product_is", "1");
                    }
                }
            }
        });
    }

    /**
     * 获取产品属性
     */
    private void get_product_attr() {
        ProductManager.getInstance().getProductAttr(new JsonCallback<BaseRespone<ListBean<ProductTypeAttr>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ProductTypeAttr>>> response) {
                // Stored as a JSON string. A null or empty list keeps whatever was stored before.
                List<ProductTypeAttr> list = response.body().data.getList();
                Log.d(TAG, "获取产品属性" + ":" + (null == list ? 0 : list.size()));
                if (null != list && !list.isEmpty()) {
                    spUtils.putString("sp_product_attr", gson.toJson(list));
                }
            }
        });
    }

    /**
     * 获取产品分类
     */
    private void get_product_type() {
        ProductManager.getInstance().getProductType(new JsonCallback<BaseRespone<ListBean<ProductTypeBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ProductTypeBean>>> response) {
                // Handled like the attributes: JSON in preferences, with an empty reply leaving
                // the old value in place.
                List<ProductTypeBean> list = response.body().data.getList();
                Log.d(TAG, "获取产品分类" + ":" + (null == list ? 0 : list.size()));
                if (null != list && !list.isEmpty()) {
                    spUtils.putString("sp_product_type", gson.toJson(list));
                }
            }
        });
    }

    /**
     * 获取产品图片和详情
     */
    private void getProductImgUpdate() {
        // Reading the cursor each time lets a restarted pass resume after the last file that
        // downloaded.
        product_img_up_date = spUtils.getString("sp_product_img_up_date", "");
        product_img_type = spUtils.getString("sp_product_img_type", "");
        // The number is taken before the request, so a pass started later supersedes this one even
        // if this one's response arrives later.
        final int pass = ++product_img_pass;
        ProductManager.getInstance().getProductImgUpdate(product_img_up_date, product_img_type, new JsonCallback<BaseRespone<ListBean<ImageUpdate>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ImageUpdate>>> response) {
                List<ImageUpdate> listBean = response.body().data.getList();
                Log.d(TAG, "获取产品图片更新" + ":" + (null == listBean ? 0 : listBean.size()));
                if (null != listBean && !listBean.isEmpty()) {
                    // A STOP that arrives while the request is in flight makes the pass drop its
                    // list here.
                    if (isStop) return;//服务是否已停止
                    if (product_img_stop) return;//上一级下载是否停止
                    executorService.execute(new Runnable() {//执行下载产品广告图片和详情图片
                        @Override
                        public void run() {
                            int count = listBean.size();
                            for (int i = 0; i < count; i++) {
                                // Network is checked before each file. The flags are set so a
                                // later START can relaunch the pass.
                                if (!SystemUtil.isNetworkConnected(getApplicationContext())) {//网络不可用
                                    product_img_stop = true;
                                    product_img_start = false;
                                    return;//跳出循环
                                }
                                if (isStop || product_img_stop) {
                                    product_img_stop = true;
                                    product_img_start = false;
                                    return;//跳出循环
                                }
                                if (pass != product_img_pass) return;//已有新一轮下载

                                // IMG_T is used when the entry's type is "1" and IMG_F otherwise;
                                // the choice is passed to createImgURL.
                                String type = ApiManager.IMG_F;
                                if ("1".equals(listBean.get(i).getType())) {
                                    type = ApiManager.IMG_T;
                                }

                                // Rejects paths that would leave SDCARD_HIDE_PATH. Bad entries are
                                // skipped without stopping the pass and do not move the cursor.
                                if (!isRelativeImgPath(listBean.get(i).getPath())) {
                                    Log.e(TAG, "产品图片路径无效===" + listBean.get(i).getPath());
                                    continue;
                                }

                                String product_url = ApiManager.createImgURL(listBean.get(i).getPath(), type);
                                // The local file mirrors the server path under SDCARD_HIDE_PATH. A
                                // negative status means failure.
                                int down_status = HttpDownloader.downfile(product_url, Constants.SDCARD_HIDE_PATH + listBean.get(i).getPath());
                                // Returning here skips the final writes, so the type stays "2" and
                                // the cursor stays at the last success for the next pass.
                                if (down_status < 0) {
                                    product_img_stop = true;
                                    product_img_start = false;
                                    Log.e(TAG, "产品图片下载失败===" + product_url);
                                    return;//跳出循环
                                } else {
                                    // The cursor advances per file. With 10 entries and a failure
                                    // at index 4, indexes 0–3 succeed and the cursor holds index
                                    // 3's otime.
                                    spUtils.putString("sp_product_img_type", "2");
                                    spUtils.putString("sp_product_img_up_date", listBean.get(i).getOtime());

                                    if (!("1".equals(product_img_is))) {//非更新时，
                                        Map<String, Object> map = new HashMap<>();
                                        // Progress counts entries, not successes. The third entry
                                        // of 10 posts 3 of 10, and skipped entries post nothing,
                                        // so counts can jump.
                                        map.put("product_img_count", (i + 1));
                                        map.put("product_img_sum", listBean.size());

                                        //异步返回下载状态
                                        EventBus.getDefault().post(new MessageEvent(Constants.EV_PRODUCT_NUM, map));
                                    }
                                }
                            }
                            // Reached after the whole list, including when every entry was
                            // skipped. It marks images present and resets the type to "1".
                            spUtils.putString("sp_product_img_is", "1");
                            spUtils.putString("sp_product_img_type", "1");
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取案例数据
     */
    private void get_case_update() {
        // Paged the same way as products: the page advances, while the date and type fields stay
        // as restored.
        CaseManager.getInstance().getCaseUpdate(case_page, limit, case_up_date, case_type, new JsonCallback<BaseRespone<ListBean<CaseBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CaseBean>>> response) {
                BaseRespone<ListBean<CaseBean>> respone;
                respone = response.body();
                List<CaseBean> list = respone.data.getList();
                Log.d(TAG, "获取案例更新==总页数：" + respone.data.getPages() + "，当前页：" + case_page + ",更新数：" + (null == list ? 0 : list.size()));
                // Skips saving once onDestroy has closed Realm.
                if (realm.isClosed()) return;
                if (null != list && !list.isEmpty()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.insertOrUpdate(list);
                        }
                    });

                    /*
                    更新时间及跟新状态
                     */
                    spUtils.putString("sp_case_up_date", list.get(list.size() - 1).getOtime());

                    // The next page is requested before type "2" is stored, and the last page
                    // stores "1" and marks cases present.
                    if (case_page < respone.data.getPages()) {
                        case_page++;
                        get_case_update();
                        spUtils.putString("sp_case_up_type", "2");
                    } else {
                        spUtils.putString("sp_case_up_type", "1");
                        spUtils.putString("sp_case_is", "1");
                    }
                } else {
                    // An empty reply marks cases present only when the table already has rows.
                    long case_count = realm.where(CaseBean.class).count();
                    if (case_count > 0) {
                        spUtils.putString("sp_case_is", "1");
                    }
                }
            }
        });
    }

    /**
     * 获取案例属性
     */
    private void get_case_attr() {
        CaseManager.getInstance().getCaseAttr(new JsonCallback<BaseRespone<ListBean<ProductTypeAttr>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ProductTypeAttr>>> response) {
                // Case attributes share the product attribute type but are kept under their own
                // preference key.
                List<ProductTypeAttr> list = response.body().data.getList();
                Log.d(TAG, "获取案例属性" + ":" + (null == list ? 0 : list.size()));
                if (null != list && !list.isEmpty()) {
                    spUtils.putString("sp_case_attr", gson.toJson(list));
                }
            }
        });
    }

    /**
     * 获取案例图片和详情
     */
    private void get_case_img_update() {
        // The cursor and type come from preferences so a relaunched case pass resumes after its
        // last download.
        case_img_up_date = spUtils.getString("sp_case_img_up_date", "");
        case_img_type = spUtils.getString("sp_case_img_type", "");
        // The pass number is taken before the request so a later launch supersedes this callback's
        // loop.
        final int pass = ++case_img_pass;
        CaseManager.getInstance().getCaseImgUpdate(case_img_up_date, case_img_type, new JsonCallback<BaseRespone<ListBean<ImageUpdate>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ImageUpdate>>> response) {
                List<ImageUpdate> listBean = response.body().data.getList();
                Log.d(TAG, "获取案例图片更新" + ":" + (null == listBean ? 0 : listBean.size()));
                // A STOP received while the request was in flight discards the list here.
                if (null != listBean && !listBean.isEmpty()) {
                    if (isStop) return;//服务是否已停止
                    if (case_img_stop) return;//上一级下载是否停止
                    executorService.execute(new Runnable() {//执行下载案例广告图片和详情图片
                        @Override
                        public void run() {
                            int count = listBean.size();
                            for (int i = 0; i < count; i++) {
                                // Losing the network ends the pass with flags that let a START
                                // event relaunch it.
                                if (!SystemUtil.isNetworkConnected(getApplicationContext())) {//网络不可用
                                    case_img_stop = true;
                                    case_img_start = false;
                                    return;//跳出循环
                                }
                                if (isStop || case_img_stop) {
                                    case_img_stop = true;
                                    case_img_start = false;
                                    return;//跳出循环
                                }
                                if (pass != case_img_pass) return;//已有新一轮下载

                                String type = ApiManager.IMG_F;
                                if ("1".equals(listBean.get(i).getType())) {
                                    type = ApiManager.IMG_T;
                                }

                                // Entries with a ".." segment are skipped and leave the cursor
                                // where it was.
                                if (!isRelativeImgPath(listBean.get(i).getPath())) {
                                    Log.e(TAG, "案例图片路径无效===" + listBean.get(i).getPath());
                                    continue;
                                }

                                String case_url = ApiManager.createImgURL(listBean.get(i).getPath(), type);
                                int down_status = HttpDownloader.downfile(case_url, Constants.SDCARD_HIDE_PATH + listBean.get(i).getPath());
                                // Failure returns before the final writes, keeping type "2" and
                                // the last successful time as the resume point.
                                if (down_status < 0) {//下载失败
                                    case_img_stop = true;
                                    case_img_start = false;
                                    Log.e(TAG, "案例图片下失败===" + case_url);
                                    return;//跳出循环
                                } else {
                                    // Each success moves the resume point to that entry's otime.
                                    spUtils.putString("sp_case_img_type", "2");
                                    spUtils.putString("sp_case_img_up_date", listBean.get(i).getOtime());

                                    if (!("1".equals(case_img_is))) {//非更新时，
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("case_img_count", (i + 1));
                                        map.put("case_img_sum", listBean.size());

                                        //异步返回下载状态
                                        EventBus.getDefault().post(new MessageEvent(Constants.EV_CASE_NUM, map));
                                    }
                                }
                            }
                            // Written only when the loop runs to the end.
                            spUtils.putString("sp_case_img_type", "1");
                            spUtils.putString("sp_case_img_is", "1");
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取样板间图片
     */
    private void get_template_img_update() {
        // Template image cursors come from preferences like the others, but they are advanced with
        // updatetime.
        template_img_up_date = spUtils.getString("sp_template_img_up_date", "");
        template_img_type = spUtils.getString("sp_template_img_type", "");
        // Guards against an older template loop continuing after a restart.
        final int pass = ++template_img_pass;
        TemplateManger.getInstance().getTemplateImgUpdate(template_img_up_date, template_img_type, new JsonCallback<BaseRespone<ListBean<ImageUpdate>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ImageUpdate>>> response) {
                List<ImageUpdate> listBean = response.body().data.getList();
                Log.d(TAG, "获取样板间图片更新" + ":" + (null == listBean ? 0 : listBean.size()));
                if (null != listBean && !listBean.isEmpty()) {
                    if (isStop) return;//服务是否已停止
                    if (template_img_stop) return;//上一级下载是否停止
                    executorService.execute(new Runnable() {//执行下载样板间广告图片和详情图片
                        @Override
                        public void run() {
                            int count = listBean.size();
                            for (int i = 0; i < count; i++) {
                                // Unlike the other passes, this one also shows a toast.
                                if (!SystemUtil.isNetworkConnected(getApplicationContext())) {//网络不可用
                                    // As for products and cases, the start flag is cleared so a
                                    // later event 13 restarts the pass.
                                    ToastUtils.showShortToastSafe("当前没有网络连接，请检查网络并重试");
                                    template_img_start = false;
                                    template_img_stop = true;
                                    Log.e(TAG, "当前没有网络连接，请检查网络并重试");
                                    return;//跳出循环
                                }
                                if (isStop || template_img_stop) {
                                    template_img_stop = true;
                                    template_img_start = false;
                                    return;//跳出循环
                                }
                                // A newer template pass exists, so this loop leaves the flags to
                                // it.
                                if (pass != template_img_pass) return;//已有新一轮下载

                                if (!isRelativeImgPath(listBean.get(i).getPath())) {
                                    Log.e(TAG, "样板间图片路径无效===" + listBean.get(i).getPath());
                                    continue;
                                }

                                // No type argument is passed, so every template image URL is built
                                // the same way.
                                String template_url = (String) ApiManager.createImgURL(listBean.get(i).getPath());
                                int down_status = HttpDownloader.downfile(template_url, Constants.SDCARD_HIDE_PATH + listBean.get(i).getPath());
                                if (down_status < 0) {//下失败
                                    // The flags are set as on the no-network path, so event 13
                                    // relaunches this pass.
                                    template_img_start = false;
                                    template_img_stop = true;
                                    Log.e(TAG, "获取样板间图片下载失败===" + template_url);
                                    return;//跳出循环
                                } else {
                                    spUtils.putString("sp_template_img_type", "2");
                                    // The template cursor uses updatetime where products and cases
                                    // use otime.
                                    spUtils.putString("sp_template_img_up_date", listBean.get(i).getUpdatetime());

                                    if (!("1".equals(template_img_is))) {//非更新时，
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("template_img_count", (i + 1));
                                        map.put("template_img_sum", listBean.size());

                                        //异步返回下载状态
                                        EventBus.getDefault().post(new MessageEvent(Constants.EV_TEMPLATE_NUM, map));
                                    }
                                }
                            }
                            // Only reached once the loop finishes.
                            if (listBean.size() > 0) {
                                spUtils.putString("sp_template_img_type", "1");
                                spUtils.putString("sp_template_img_is", "1");
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 图片路径不得包含上级目录
     */
    private static boolean isRelativeImgPath(String path) {
        // Splits on both slash kinds. For example, "a/../b" gives a, .., b and is rejected, while
        // "a/..b" has no ".." segment and passes.
        if (path == null) return false;
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) return false;
        }
        return true;
    }

    /**
     * 获取样板间记录
     */
    private void get_template_update() {
        // Not paged: one request with the stored date and a fixed type "1".
        TemplateManger.getInstance().getTemplateUpdate(template_up_date, "1", new JsonCallback<BaseRespone<TemplateList>>() {
            @Override
            public void onSuccess(Response<BaseRespone<TemplateList>> response) {
                List<TemplateBean> list = response.body().data.getTemplate_list();
                Log.d(TAG, "样板间跟新==总数：" + (null == list ? 0 : list.size()));
                if (null != list && !list.isEmpty()) {
                    // Checked only when there is something to save.
                    if (realm.isClosed()) return;
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.insertOrUpdate(list);
                        }
                    });

                    /*
                    更新时间及跟新状态
                     */
                    spUtils.putString("sp_template_up_date", list.get(list.size() - 1).getUpdatetime());

                }
            }
        });
    }

    /**
     * 获取记录项
     */
    private void getRecordItem() {
        MineManager.getInstance().getRecordItem(new JsonCallback<BaseRespone<ListBean<ItemArrBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ItemArrBean>>> response) {
                List<ItemArrBean> list = response.body().data.getList();
                if (null != list && !list.isEmpty()) {
                    // Saved only for a non-empty list, so an empty reply keeps the earlier items.
                    spUtils.putString("sp_record_item", ConvertGson.toJson(list));
                }
            }
        });
    }

    /**
     * 添加用户登录记录
     */
    private void up_login_log() {
        // Initial delay 0 sends the first log at once, then every five minutes until onDestroy
        // shuts the scheduler down. The response is ignored.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                //定时任务 接口每5分钟调用一次
                LoginManager.getInstance().up_login_log("", new JsonCallback<BaseRespone>() {
                    @Override
                    public void onSuccess(Response<BaseRespone> response) {

                    }
                });
            }
        }, 0, 5, TimeUnit.MINUTES);
    }

    /**
     * 电源锁
     */
    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock() {
        // The null check prevents a second acquire. The lock has no timeout, so it holds until
        // releaseWakeLock.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "WakeLock");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }

    public void releaseWakeLock() {
        // Clearing the field lets a later acquireWakeLock take a new lock.
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
