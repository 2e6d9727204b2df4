/*
 * Screen for composing a post from text, up to nine images or one video, topic tags and an
 * optional located address, and then publishing it. Picked images live in imgList as String paths,
 * together with an Integer drawable id that the grid shows as an "add" tile. Sending uploads the
 * attached video, or else the images, through OOSManager on an io thread, then sendPostData sends
 * the text, the topic ids and the uploaded paths through WitnessManager; on success the screen
 * returns RESULT_OK and closes. Results from the image picker, the camera, the local video list
 * and the topic search all come back through onActivityResult, keyed by the request-code
 * constants. Location uses a permission request, then a LocationService whose MyLocationListener
 * writes the address into the location field; the service is stopped on every exit path.
 */
package com.seldarel.nabel.activity.witness;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.seldarel.imagefolder.video.ShowLocalVideoListActivity;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.activity.utils.ShowImageActivity;
import com.seldarel.nabel.activity.utils.VideoDetailActivity;
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.adapter.PostImageAdapter;
import com.seldarel.nabel.adapter.TopicAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.ImageUpdate;
import com.seldarel.nabel.bean.TopicBean;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.net.OOSManager;
import com.seldarel.nabel.net.WitnessManager;
import com.seldarel.nabel.service.LocationService;
import com.seldarel.nabel.utils.BitmapUtil;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.OtherUtils;
import com.seldarel.nabel.utils.RequestSelectImageUtil;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.dialog.CommonDialogBuilder;
import com.seldarel.nabel.widget.dialog.DialogMessage;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendPostActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "SendPostActivity";
    private ImageView iv_back;
    private TextView tv_send;
    private EditText et_theme;
    private RelativeLayout rlt_video_view_container;
    private ImageView iv_video_view_preview;
    private ImageView iv_delete_video_view_img;
    private EditText et_location_content;
    private ImageView iv_add_topic;
    private ImageView iv_location;
    private RecyclerView recycler_view_img;
    private RecyclerView recycler_view_topic;

    /**
     * Starts the screen for a result, so the caller learns of a successful post through the
     * RESULT_OK that onCancel sets.
     */
    public static void newIntent(Activity context, int requestCode){
        Intent intent = new Intent(context, SendPostActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_post);
        // The order matters: initView creates imageAdapter and topicAdapter, and initData attaches
        // click listeners to both, so initData would hit null adapters if it ran first.
        initPhotoError();
        initView();
        initData();
    }

    private PostImageAdapter imageAdapter;
    private void initView(){
        iv_back = findViewById(R.id.iv_back);
        tv_send = findViewById(R.id.tv_send);
        // Starts disabled; setPostEnabled turns it on once there is non-blank text, an image or a
        // video.
        tv_send.setEnabled(false);
        et_theme = findViewById(R.id.et_theme);
        rlt_video_view_container = findViewById(R.id.rlt_video_view_container);
        iv_video_view_preview = findViewById(R.id.iv_video_view_preview);
        iv_delete_video_view_img = findViewById(R.id.iv_delete_video_view_img);
        et_location_content = findViewById(R.id.et_location_content);
        iv_add_topic = findViewById(R.id.iv_add_topic);
        iv_location = findViewById(R.id.iv_location);
        recycler_view_img = findViewById(R.id.recycler_view_img);
        // Three-column image grid with a 5dp gap between cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recycler_view_img.setLayoutManager(gridLayoutManager);
        GridDividerItemDecoration decoration = new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 5));
        recycler_view_img.addItemDecoration(decoration);
        imageAdapter = new PostImageAdapter(this);
        recycler_view_img.setAdapter(imageAdapter);

        recycler_view_topic = findViewById(R.id.recycler_view_topic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        recycler_view_topic.setLayoutManager(linearLayoutManager);
        topicAdapter = new TopicAdapter();
        // Topics added or removed later change topicTitleList and then call notifyDataSetChanged
        // on this adapter.
        topicAdapter.setNewData(topicTitleList);
        recycler_view_topic.setAdapter(topicAdapter);

        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_delete_video_view_img.setOnClickListener(this);
        iv_add_topic.setOnClickListener(this);
        iv_location.setOnClickListener(this);
        iv_video_view_preview.setOnClickListener(this);
        et_theme.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-checks whether sending is allowed after every edit of the theme text.
                setPostEnabled();
            }
        });
    }

    /**
     * Upper limit on attached images; it also caps the grid size, including the add tile.
     */
    private final int IMG_NUM = 9;
    /**
     * Holds String local file paths for picked images and Integer drawable ids for the add tile;
     * any code that counts or sends images must filter by type.
     */
    public List<Object> imgList = new ArrayList<>();
    private void initData(){
        // clearList runs first, so the grid always starts with only the add tile.
        clearList();
        imgList.add(R.mipmap.moments_upload);
        imageAdapter.setNewData(imgList);

        imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()){
                    case R.id.iv_cover:
                        // An Integer item is the add tile and opens the image-or-video chooser.
                        // Any other item opens the viewer with only the String paths; the tile is
                        // kept at the end, so the position still matches, e.g. three images plus
                        // the tile and a tap on position 1 opens the second image.
                        if(adapter.getItem(position) instanceof Integer){
                            addImgOrVideo();
                        }else{
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < imgList.size(); i++) {
                                if(imgList.get(i) instanceof String){
                                    list.add((String) imgList.get(i));
                                }
                            }
                            if(list.size() > 0){
                                ShowImageActivity.newIntent(mActivity, list, position);
                            }
                        }
                        break;
                    case R.id.iv_delete:
                        // Removing an image can drop the list below nine; refreshList then appends
                        // the add tile again, e.g. nine images with no tile becomes eight images
                        // plus the tile.
                        imgList.remove(position);
                        refreshList();
                        break;
                }
            }
        });

        topicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a topic chip removes that topic from the post.
                topicTitleList.remove(position);
                topicAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                showCancelDialog();
                break;
            case R.id.tv_send:
                // An attached video takes priority over images, and images over text only. The
                // toast branch is reached when there is neither media nor non-blank text.
                if(!TextUtils.isEmpty(videoPath)){
                    upVideo();//发送视频
                }else if(getImgNum() > 0){
                    upImage();//发送图片
                }else if(!TextUtils.isEmpty(et_theme.getText().toString().trim())){
                    sendPostData();//只发送文字
                }else{
                    ToastUtils.showShortToast("需要添加视频或图片");
                }

                break;
            case R.id.iv_add_topic:
                startActivityForResult(new Intent(this, SearchTopicActivity.class), ADD_TOPIC_REQUEST_CODE);
                break;
            case R.id.iv_location:
                // Stops any earlier location service before initLocation starts a new one, so the
                // old instance no longer delivers to the shared listener.
                stopListenerBaiDuMap();
                initLocation();
                break;
            case R.id.iv_delete_video_view_img:
                // Dropping the video clears videoPath, brings back the image grid and resets the
                // preview to the placeholder, then re-checks the send state.
                videoPath = "";
                recycler_view_img.setVisibility(View.VISIBLE);
                iv_video_view_preview.setVisibility(View.VISIBLE);
                iv_video_view_preview.setBackground(getResources().getDrawable(R.mipmap.photo_pictures_no));
                rlt_video_view_container.setVisibility(View.GONE);
                setPostEnabled();
                break;
            case R.id.iv_video_view_preview:
                // Opens full playback of the attached video.
                VideoDetailActivity.newIntent(this, videoPath);
                break;
        }
    }

    /**
     * Counts only String entries, so the add tile is excluded, e.g. [path, path, tile] gives 2.
     */
    private int getImgNum(){
        List<String> list = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            if(imgList.get(i) instanceof String){
                list.add((String) imgList.get(i));
            }
        }
        return list.size();
    }

    /**
     * Removes every Integer add tile and keeps the image paths in order. This runs before the
     * picker is launched and before picked paths are merged, so imgList.size() equals the number
     * of images.
     */
    private void deleteAddImg(){
        List<Object> templist = new ArrayList<>();
        if(imgList != null){
            for (int i = 0; i < imgList.size(); i++) {
                if(!(imgList.get(i) instanceof Integer)){
                    templist.add(imgList.get(i));
                }
            }
            imgList.clear();
            for (int i = 0; i < templist.size(); i++) {
                imgList.add(templist.get(i));
            }
        }
    }

    private void refreshList(){
        if(imgList != null){
            // The tile is appended only when there are fewer than nine entries and no tile is
            // present yet. A full list of nine images therefore shows no tile and cannot grow.
            if(imgList.size() < IMG_NUM){
                boolean isExist = false;
                for (int i = 0; i < imgList.size(); i++) {
                    if(imgList.get(i) instanceof Integer){
                        isExist = true;
                    }
                }
                if(!isExist){
                    imgList.add(R.mipmap.moments_upload);
                }
            }
        }
        imageAdapter.notifyDataSetChanged();
        setPostEnabled();
    }

    private void setPostEnabled(){
       // Sending is disabled only when all three are missing: no image path, blank trimmed theme
       // text and an empty videoPath.
       if(getImgNum() <= 0 && TextUtils.isEmpty(et_theme.getText().toString().trim()) && TextUtils.isEmpty(videoPath)){
           tv_send.setEnabled(false);
       }else{
           tv_send.setEnabled(true);
       }
    }

    private void upVideo(){
        // Disabled at once so that repeated taps cannot start a second upload while this one runs.
        tv_send.setEnabled(false);
        if(!TextUtils.isEmpty(videoPath)){
            showLoadDialog("正在发布中...");
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    // The object name is the current millisecond count plus the extension taken
                    // from the last dot, e.g. ".mp4". A path with no dot makes substring throw,
                    // which Observable.create routes to the error consumer and its failure toast.
                    int lastCenterIndex = videoPath.lastIndexOf(".");
                    String path = videoPath.substring(lastCenterIndex);
                    String objectName = System.currentTimeMillis() + path;
                    // The result is stored in a field because sendPostData reads upVideoPath; an
                    // empty result means the upload failed.
                    upVideoPath = OOSManager.getInstance().upImage(SendPostActivity.this, objectName, videoPath, "witness");
                    if(TextUtils.isEmpty(upVideoPath)){
                        // This block runs on the io thread, so the button change is posted to the
                        // UI thread and the toast uses the Safe variant. sendPostData is also
                        // called from this thread.
                        runOnUiThread(() -> tv_send.setEnabled(true));
                        ToastUtils.showShortToastSafe("视频上传失败，请重新上传");
                    }else{
                        sendPostData();
                    }
                    // The emitter never emits or completes, so the success consumer does nothing;
                    // only the error consumer reacts, after an exception has been thrown.
                    hideLoadDialog();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> { }, e -> {
                        hideLoadDialog();
                        tv_send.setEnabled(true);
                        ToastUtils.showShortToast("视频上传失败，请重新上传");
                    });
        }
    }

    /**
     * Uploaded image locations for the current attempt. upImage clears it before uploading, and
     * sendPostData serializes it to JSON.
     */
    public List<ImageUpdate> img_path_list = new ArrayList<>();
    private void upImage(){
        tv_send.setEnabled(false);
        showLoadDialog("正在发布中...");
        img_path_list.clear();
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {

                // Uploads the String entries one by one in list order, compressing each with
                // BitmapUtil before the upload.
                for (int i = 0; i < imgList.size(); i++) {
                    if(imgList.get(i) instanceof String){
                        String path = (String) imgList.get(i);
                        int lastCenterIndex = path.lastIndexOf(".");
                        String objectName = System.currentTimeMillis() + path.substring(lastCenterIndex);
                        byte[] bytes = BitmapUtil.compress2Byte(path, 500);
                        String upPath = OOSManager.getInstance().upImage(SendPostActivity.this, objectName, bytes, "witness");
                        // An image whose upload returns empty is skipped. The post still goes out
                        // if at least one succeeded, e.g. two of three uploads succeed and the
                        // post carries two images.
                        if(!TextUtils.isEmpty(upPath)){
                            ImageUpdate imageUpdate = new ImageUpdate();
                            imageUpdate.setPath(upPath);
                            img_path_list.add(imageUpdate);
                        }
                    }
                }
                hideLoadDialog();
                // Re-enables sending and reports failure only when every image upload failed.
                if(img_path_list.isEmpty()){
                    runOnUiThread(() -> tv_send.setEnabled(true));
                    ToastUtils.showShortToastSafe("图片上传失败，请重新上传");
                }else{
                    sendPostData();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> { }, e -> {
                    hideLoadDialog();
                    tv_send.setEnabled(true);
                    ToastUtils.showShortToast("图片上传失败，请重新上传");
                });

    }

    /**
     * Called for all three kinds of post. For text-only posts article_images stays empty, and
     * upVideoPath stays empty unless upVideo set it.
     */
    private void sendPostData(){
        String theme = et_theme.getText().toString().trim();
        String address = et_location_content.getText().toString().trim();

        StringBuffer sb = new StringBuffer();
        String article_images = "";
        if(!img_path_list.isEmpty()){
            article_images = ConvertGson.toJson(img_path_list);
        }
        if(!topicTitleList.isEmpty()){
            for (int i = 0; i < topicTitleList.size(); i++) {
                sb.append(topicTitleList.get(i).getId());
                sb.append(",");
            }
        }

        String topic = "";
        if(sb.length() > 0){
            topic = sb.substring(0, sb.length() - 1);
        }

        WitnessManager.getInstance().addWitness(theme,
                address,
                topic, upVideoPath,
                article_images,
                "",
                new JsonCallback<BaseRespone>() {

                    @Override
                    public void onSuccess(Response<BaseRespone> response) {
                        ToastUtils.showShortToast("发布成功");
                        // onCancel stops location, sets RESULT_OK and closes the screen.
                        onCancel();
                    }

                });
    }

    private CommonDialogBuilder addImgOrVideoDialog;
    /**
     * Builds the chooser dialog the first time and wires its buttons; later calls only show the
     * existing dialog. "Image" opens the picker and "video" opens the second dialog.
     */
    private void addImgOrVideo(){
        if(addImgOrVideoDialog == null){
            addImgOrVideoDialog = new CommonDialogBuilder();
            addImgOrVideoDialog.createDialog(SendPostActivity.this, R.layout.dialog_add_img_video, 0, 0, Gravity.CENTER);
            addImgOrVideoDialog.setOnClick(R.id.tv_img, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addImgOrVideoDialog.cancle();
                    requestPicture(mContext.getResources().getString(R.string.img));
                }
            });
            addImgOrVideoDialog.setOnClick(R.id.tv_video, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addImgOrVideoDialog.cancle();
                    addVideoDialog();
                }
            });

        }else{
            addImgOrVideoDialog.showDialog();
        }
    }

    private void requestPicture(String title){
        // The add tile is removed first, so the count passed to the picker is the number of images
        // already attached.
        deleteAddImg();
        RequestSelectImageUtil.requestSelectImage9(this, title, imgList != null ? imgList.size() : 0);
    }

    private CommonDialogBuilder addVideoDialog;
    /**
     * Built once and reused. "Shooting" goes through the permission request, and "local" opens the
     * on-device video list.
     */
    private void addVideoDialog(){
        if(addVideoDialog == null){
            addVideoDialog = new CommonDialogBuilder();
            addVideoDialog.createDialog(SendPostActivity.this, R.layout.dialog_add_video, 0, 0, Gravity.CENTER);
            addVideoDialog.setOnClick(R.id.tv_shooting, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addVideoDialog.cancle();
                    requestShootingPermissions();
                }
            });
            addVideoDialog.setOnClick(R.id.tv_local, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addVideoDialog.cancle();
                    requestLocal();
                }
            });

        }else{
            addVideoDialog.showDialog();
        }
    }

    private void requestShootingPermissions(){
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits a single true only when both camera and storage permission are
        // granted; anything else shows a toast and stops here.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if(!aBoolean){
                            showToast("请您先允许相机权限！");
                            return;
                        }
                        requestShooting();
                    }
                });
    }

    protected void requestShooting() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".mp4"));
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);// 将拍摄的视频保存在uri路径中
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30); //限制录制时间最多为30秒
                startActivityForResult(intent, SHOOTING_VIDEO_REQUEST_CODE);
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        } else {
            showToast("当前sd卡不可用！");
        }
    }

    /**
     * onActivityResult tells returning activities apart by these codes.
     */
    protected static final int IMAGE_CHOOSER_REQUEST_CODE = 1001;

    protected static final int ADD_TOPIC_REQUEST_CODE = 1002;

    protected static final int SHOOTING_VIDEO_REQUEST_CODE = 1004; // 录像请求码

    protected static final int SHOW_LOCAL_VIDEO_REQUEST_CODE = 1005; // 本地视频请求码

    /**
     * onActivityResult calls initLocation again when a result comes back with this code.
     */
    protected static final int LOCATION_REQUEST_CODE = 101;

    //本地请求
    protected void requestLocal() {
        // The duration limit matches the 30-second cap used for camera recording. The chosen file
        // comes back in the "path" extra.
        Intent intent = new Intent(SendPostActivity.this,
                ShowLocalVideoListActivity.class);
        //传递时长参数（毫秒）
        intent.putExtra("time", 30000l);
        startActivityForResult(intent, SHOW_LOCAL_VIDEO_REQUEST_CODE);
    }

    /**
     * 放宽 VmPolicy，避免 7.0 以上通过 Intent 传递 file:// Uri 时抛出 FileUriExposedException
     */
    private void initPhotoError(){
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Comma-separated list of paths returned by the picker in "choose_images".
     */
    public String select_img_path;
    /**
     * A non-empty value means a video is attached; it disables the image grid and takes priority
     * when sending.
     */
    protected String videoPath = "";
    protected String upVideoPath = "";
    protected String theme_txt = "";
    /**
     * Topics picked for this post; their ids are sent comma-joined.
     */
    public List<TopicBean> topicTitleList = new ArrayList<>();
    private TopicAdapter topicAdapter;
    protected String location_txt = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each block below checks only requestCode. A cancelled picker or camera is recognised by
        // data being null.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "--->requestCode = " + requestCode + " --->resultCode = " + resultCode + " --->data = " + data);

        if(requestCode == IMAGE_CHOOSER_REQUEST_CODE){
            // When the picker returns no data, refreshList restores the add tile that
            // requestPicture removed before launching.
            if (data != null) {
                select_img_path = "";
                select_img_path = data.getStringExtra("choose_images");
                Log.d(TAG, "--->图片选择成功 select_img_path = " + select_img_path);
                if(!TextUtils.isEmpty(select_img_path)){
                    List<String> images = new ArrayList<>();
                    // Several paths are split and trimmed to at most nine. A single path is
                    // appended directly, because the tile was already removed before the picker
                    // opened.
                    if(select_img_path.contains(",")){
                        String[] imgs = select_img_path.split(",");
                        if(imgs != null && imgs.length != 0){
                            images.clear();
                            deleteAddImg();
                            if(imgs.length <= IMG_NUM){
                                for (int i = 0; i < imgs.length; i++) {
                                    images.add(imgs[i]);
                                }
                            }else{
                                for (int i = 0; i < IMG_NUM; i++) {
                                    images.add(imgs[i]);
                                }
                            }

                        }
                    }else{
                        imgList.add(select_img_path);
                    }

                    // Adds only as many picked paths as there is room for, min(9 - size, picked).
                    // E.g. four images plus seven picked gives room 5, so five are added and there
                    // are nine in all with no tile; three picked makes seven, and refreshList then
                    // appends the tile.
                    if(imgList != null && imgList.size() < IMG_NUM + 1 && images.size() < IMG_NUM + 1){
                        int tempSize = imgList.size();
                        int tempSize1 = images.size();
                        if(tempSize1 >= IMG_NUM - tempSize){
                            for (int i = 0; i < IMG_NUM - tempSize; i++) {
                                imgList.add(images.get(i));
                            }
                        }else if(tempSize1 < IMG_NUM - tempSize){
                            for (int i = 0; i < tempSize1; i++) {
                                imgList.add(images.get(i));
                            }
                        }
                    }
                    refreshList();
                }else{
                    // An empty result puts the add tile back directly, without refreshList.
                    imgList.add(R.mipmap.moments_upload);
                }
            } else {
                refreshList();
            }
        }

        if(requestCode == SHOOTING_VIDEO_REQUEST_CODE){
            // Cleared before reading the result, so a cancelled recording also drops any video
            // that was attached before.
            videoPath = "";
            if(data != null){
                Uri uri = data.getData();
                if(uri != null){
                    Log.d(TAG, "---->得到的视频路径 uri = " + uri);
                    // The path comes from the Uri in the result's data, not from the EXTRA_OUTPUT
                    // Uri set when recording began.
                    videoPath = uri.getPath();
                    Log.d(TAG, "---->得到的视频路径 uri.getPath = " + videoPath);
                    File sdCardDir = Environment.getExternalStorageDirectory();
                    Log.d(TAG, "---->得到的视频路径 Environment.getExternalStorageDirectory() = " + sdCardDir);
                    // While a video is attached the image grid is hidden, so a post carries either
                    // a video or images.
                    recycler_view_img.setVisibility(View.GONE);
                    iv_video_view_preview.setVisibility(View.VISIBLE);
                    rlt_video_view_container.setVisibility(View.VISIBLE);
                    setImageThumbnail(iv_video_view_preview, videoPath);
                }else{
                    Log.e(TAG, "---->得到的视频路径 uri = null");
                }
            }else{
                recycler_view_img.setVisibility(View.VISIBLE);
                iv_video_view_preview.setVisibility(View.VISIBLE);
                rlt_video_view_container.setVisibility(View.GONE);
            }
            setPostEnabled();
        }

        if(requestCode == SHOW_LOCAL_VIDEO_REQUEST_CODE){
            videoPath = "";
            if(data != null){
                // The local video list returns the chosen file in the "path" extra; an empty value
                // restores the image grid and the placeholder.
                videoPath = data.getStringExtra("path");
                Log.d(TAG, "---->选择本地视频 videoPath = " + videoPath);
                if(!TextUtils.isEmpty(videoPath)){
                    recycler_view_img.setVisibility(View.GONE);
                    iv_video_view_preview.setVisibility(View.VISIBLE);
                    rlt_video_view_container.setVisibility(View.VISIBLE);
                    setImageThumbnail(iv_video_view_preview, videoPath);
                }else{
                    recycler_view_img.setVisibility(View.VISIBLE);
                    iv_video_view_preview.setVisibility(View.VISIBLE);
                    iv_video_view_preview.setBackground(getResources().getDrawable(R.mipmap.photo_pictures_no));
                    rlt_video_view_container.setVisibility(View.GONE);
                }
            }
            setPostEnabled();
        }

        if(requestCode == ADD_TOPIC_REQUEST_CODE){
            if(data != null){
                // The chosen topic is appended without a duplicate check, so picking the same
                // topic twice lists it twice.
                TopicBean topic = (TopicBean) data.getSerializableExtra("topic");
                topicTitleList.add(topic);
                topicAdapter.notifyDataSetChanged();
            }
        }

        if (requestCode == LOCATION_REQUEST_CODE){
            initLocation();
        }
    }

    protected void setImageThumbnail(ImageView iv, String path){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Crops the thumbnail to the full screen width and a 197dp height.
        Bitmap bitmap = getVideoThumbnail(path, width, ConvertUtils.convertDIP2PX(this, 197), MediaStore.Images.Thumbnails.MINI_KIND);
        // A null bitmap means no frame could be read, so the placeholder background is shown
        // instead.
        if(bitmap == null){
            iv.setBackground(getResources().getDrawable(R.mipmap.photo_pictures_no));
        }else{
            iv.setImageBitmap(bitmap);
        }
    }

    protected Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // 获取视频的缩略图并按指定宽高裁剪
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Resets the shared state; initData calls it before adding the add tile.
     */
    protected void clearList(){
        theme_txt = "";
        location_txt = "";
        if(imgList != null){
            imgList.clear();
        }
        if(topicTitleList != null){
            topicTitleList.clear();
        }
        if(topicTitleList != null){
            topicTitleList.clear();
        }
    }

    /**
     * Path taken after a successful post. It differs from the discard path because it sets
     * RESULT_OK.
     */
    private void onCancel(){
        stopListenerBaiDuMap();
        setResult(RESULT_OK);
        finish();
    }

    DialogMessage cancelDialog;
    /**
     * Built once and then only re-shown. "Discard" stops location and finishes without setting a
     * result. "Keep" does nothing, so the user stays on the screen with the draft.
     */
    private void showCancelDialog(){
        if(cancelDialog == null){
            cancelDialog = new DialogMessage(this);
            cancelDialog.setTitle("退出发布");
            cancelDialog.setContent("是否保留此次编辑？");
            cancelDialog.setOkContent("保留");
            cancelDialog.setCancelContent("不保留");
            cancelDialog.setCancelColor(getResources().getColor(R.color.color_007AFF));
            cancelDialog.setCancelListener(new DialogMessage.CancelListener() {
                @Override
                public void onCancel() {
                    stopListenerBaiDuMap();
                    finish();
                }

                @Override
                public void onOk() {

                }
            });
        }else{
            cancelDialog.show();
        }
    }

    protected void initLocation(){
        // Returns without asking for permission when OtherUtils.initGPS reports false.
        if(!OtherUtils.initGPS(this)){
            return ;
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        // Needs both coarse and fine location. If either is refused, a toast asks the user to
        // grant it in settings and location does not start.
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if(!aBoolean){
                            Toast.makeText(SendPostActivity.this, "请先去设置权限！", Toast.LENGTH_SHORT).show();
                            return ;
                        }
                        startListenerBaiDuMap();
                    }
                });
    }

    private LocationService locationService;
    /**
     * Only the detailed address string is used. The other fields are read just for logging, and an
     * empty address shows a failure toast and leaves the field unchanged.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void  onReceiveLocation(BDLocation location){
            //获取纬度信息
            double latitude = location.getLatitude();
            //获取经度信息
            double longitude = location.getLongitude();
            //获取定位精度
            float radius = location.getRadius();
            //获取经纬度坐标类型
            String coorType = location.getCoorType();
            //获取定位类型、定位错误返回码
            int errorCode = location.getLocType();
            //详细地址信息
            String addr = location.getAddrStr();
            //国家
            String country = location.getCountry();
            //省份
            String province = location.getProvince();
            //城市
            String city = location.getCity();
            //区县
            String district = location.getDistrict();
            //街道信息
            String street = location.getStreet();

            Log.d(TAG, "--->获取详细地址信息 addr       " + addr);
            Log.d(TAG, "--->获取国家        country    " + country);
            Log.d(TAG, "--->获取省份        province    " + province);
            Log.d(TAG, "--->获取城市        city       " + city);
            Log.d(TAG, "--->获取区县        district    " + district);
            Log.d(TAG, "--->获取街道信息     street    " + street);
            Log.d(TAG, "--->获取纬度信息     latitude    " + latitude);
            Log.d(TAG, "--->获取经度信息     longitude    " + longitude);
            Log.d(TAG, "--->获取定位精度     radius    " + radius);
            Log.d(TAG, "--->获取坐标类型     coorType    " + coorType);
            Log.d(TAG, "--->获取定位错误返回码     errorCode    " + errorCode);

            if(TextUtils.isEmpty(addr)){
                ToastUtils.showShortToast("定位失败");
            }else{
                // Overwrites whatever the user typed in the location field.
                et_location_content.setText(addr);
            }
        }
    }

    /**
     * One listener instance is shared across every LocationService created, so unregisterListener
     * always removes the same object that was registered.
     */
    private MyLocationListener myListener = new MyLocationListener();

    private void startListenerBaiDuMap(){
        // A new service instance is created on each start; callers stop the previous one first.
        locationService = new LocationService(AppApplication.getInstance());
        locationService.registerListener(myListener);
        locationService.start();
    }

    private void stopListenerBaiDuMap(){
        // The null check covers exits where location was never started, such as discarding or
        // posting without ever tapping the location icon.
        if (locationService != null) {
            locationService.unregisterListener(myListener);
            locationService.stop();
        }
    }
}
