/*
 * Holds app-wide constants. These include string keys with the sp_ prefix (the same prefix
 * DialogCallback passes to the app's SP utility) for cached lists, favorites, search history and
 * upload bookkeeping for products, cases and templates. It also defines integer event codes for
 * the camera and edit states of those three modules, third-party identifiers, external-storage
 * paths, and the runtime permissions the app requests. Each module's event codes sit in their own
 * number block (1–3, 5–7, 11–13), so codes from different modules do not collide.
 */
package com.seldarel.nabel.config;

import android.Manifest;
import android.os.Environment;

/**
 * Class: Constants 系统常量类
 */
public class Constants {

    public static final String SP_VERSION_CODE  = "sp_version_code";
    //客户端版本号

    public static final String BRAND_ID             = "7";        //品牌id
    public static final String SP_BRAND_LIST        = "sp_brand_list";        //品牌列表
    public static final String SP_CASE_ATTR         = "sp_case_attr";        //案例属性列表
    public static final String SP_PRODUCT_ATTR      = "sp_product_attr";        //产品属性列表
    public static final String SP_WITNESS_LIST      = "sp_witness_list";        //见证列表
    public static final String SP_RECORD_ITEM       = "sp_record_item";        //搜索历史
    public static final String SP_TEMPLATE_COLLOCATE_RECORD       = "sp_template_collocate_record";        //模板配置记录
    public static final String SP_PRODUCT_TYPE      = "sp_product_type";        //产品类型
    public static final String SP_PRODUCT_FAV       = "sp_product_fav";        //产品收藏
    public static final String SP_CASE_FAV          = "sp_case_fav";        //案例收藏
    public static final String SP_PRODUCT_SEARCH    = "sp_product_search";        //产品搜索记录
    public static final String SP_CASE_SEARCH       = "sp_case_search";        //案例搜索记录

    public static final String SP_PRODUCT_UP_TYPE       = "sp_product_up_type";        //拍照产品模块
    public static final String SP_PRODUCT_UP_DATE       = "sp_product_up_date";        //产品上传时间
    public static final String SP_PRODUCT_IS            = "sp_product_is";        //产品数据来源

    public static final String SP_PRODUCT_IMG_TYPE       = "sp_product_img_type";        //上传的照片的具体产品类型
    public static final String SP_PRODUCT_IMG_UP_DATE    = "sp_product_img_up_date";        //产品图片上传时间
    public static final String SP_PRODUCT_IMG_IS         = "sp_product_img_is";        //产品图片数据来源

    public static final String SP_CASE_UP_TYPE           = "sp_case_up_type";        //拍照案例模块
    public static final String SP_CASE_UP_DATE           = "sp_case_up_date";        //案例上传时间
    public static final String SP_CASE_IS                = "sp_case_is";        //案例数据来源


    public static final String SP_CASE_IMG_TYPE           = "sp_case_img_type";        //上传的照片的具体案例类型
    public static final String SP_CASE_IMG_UP_DATE        = "sp_case_img_up_date";        //案例图片上传时间
    public static final String SP_CASE_IMG_IS             = "sp_case_img_is";        //案例图片数据来源

    public static final String SP_TEMPLATE_IS             = "sp_template_is";        //模板数据来源
    public static final String SP_TEMPLATE_IMG_TYPE       = "sp_template_img_type";        //上传的照片的具体模板类型
    public static final String SP_TEMPLATE_IMG_UP_DATE    = "sp_template_img_up_date";        //模板图片上传时间
    public static final String SP_TEMPLATE_IMG_IS         = "sp_template_img_is";        //模板图片数据来源


    /**
     * Within each module, STOP, NUM and START are consecutive values. A receiver can therefore
     * tell the module from the block and the state from the offset.
     */
    public static final int EV_PRODUCT_STOP = 1; //产品编辑状态 结束标识
    public static final int EV_PRODUCT_NUM = 2; //产品相机状态 拍照标识
    public static final int EV_PRODUCT_START = 3; //产品相机可用状态 启动标识

    public static final int EV_CASE_STOP = 5; //案例编辑状态 结束标识
    public static final int EV_CASE_NUM = 6; //案例相机状态 拍照标识
    public static final int EV_CASE_START = 7; //案例相机可用状态 启动标识

    public static final int EV_TEMPLATE_STOP = 11; //模板编辑状态 结束标识
    public static final int EV_TEMPLATE_NUM = 12; //模板相机状态 拍照标识
    public static final int EV_TEMPLATE_START = 13; //模板相机可用状态 启动标识

    public static final String SP_AUTOMATE      = "sp_automate";        //是否滚动播放



    /**
     * These are compile-time string constants, so their values are inlined into every class that
     * reads them. Changing one needs a rebuild of those classes too.
     */
    public static final String WECHAT_APPIDS   = "YOUR_WECHAT_APP_ID";
    public static final String WX_APPID        = "YOUR_WX_APP_ID";
    public static final String WX_PROGRAMID    = "YOUR_WX_PROGRAM_ID";
    public static final String WX_AGENTID      = "YOUR_WX_AGENT_ID";
    public static final String WX_SCHEMA       = "YOUR_WX_SCHEMA"; // 临时授权页面的scheme

    // 其他常量
    public final static String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Nable/";
    /**
     * The leading dot makes this a hidden directory, which Android's media scanner skips, so
     * images stored here stay out of the gallery.
     */
    public final static String SDCARD_HIDE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Nable/.nomedia/";
    /**
     * SDCARD_SHARE and DIR_IMAGE resolve to the same path, so files written under either name land
     * in one folder. All of these paths are computed once, when the class loads, from the external
     * storage root.
     */
    public final static String SDCARD_SHARE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/image/";
    public final static String DIR_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/image/";

    // 所需的动态权限
    public final static String[] needPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
}
