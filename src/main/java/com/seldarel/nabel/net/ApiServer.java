/*
 * Holds the server hosts and the relative endpoint paths of the web API as string constants. Each
 * path has no leading slash and the hosts end in one, so ApiManager.createRequestURL joins
 * RELEASE_HOST and a path by plain concatenation. The hosts are non-final statics, so reassigning
 * RELEASE_HOST at runtime changes every request URL built afterwards, while the paths are final.
 * Most paths share the smi/v2 prefix and take the form controller/action.
 */
package com.seldarel.nabel.net;

/**
 * 描述：API请求服务类
 */
public class ApiServer {
    /**
     * Holds the same value as RELEASE_HOST; createRequestURL reads only RELEASE_HOST, so changing
     * this field alone does not redirect the requests built there.
     */
    public static String DEBUG_HOST = "https://api.example/";
    /**
     * Must keep its trailing slash because no path below starts with one; without it
     * createRequestURL would run host and path together into one segment.
     */
    public static String RELEASE_HOST = "https://api.example/";

    /**
     * Shares the Witness_Webapi controller with the witness paths further down, though it is
     * declared apart from that group.
     */
    public static final String STR_SEND_ADDWITNESS = "smi/v2/Witness_Webapi/addWitness";
    /**
     * Part of the User_Webapi controller, like the ranking, member, message and alias paths
     * declared below.
     */
    public static final String STR_EDIT_HEADIMG = "smi/v2/User_Webapi/editHeadImg";
    public static final String STR_ADD_CUSTOMER = "smi/v2/Customer_Webapi/addCustomer";
    public static final String STR_GET_CUSTOMERLIST = "smi/v2/Customer_Webapi/getCustomerList";
    public static final String STR_ADD_CUSTOMERFOOTER = "smi/v2/Customer_Webapi/addCustomerFooter";
    public static final String STR_GET_CUSTOMERRECORDLIST = "smi/v2/Customer_Webapi/getCustomerRecordList";
    public static final String STR_GET_INTEGRALRANKING = "smi/v2/User_Webapi/getIntegralRanking";  //获取积分排行榜
    public static final String STR_GET_CUSTOMERRECORD = "smi/v2/Customer_Webapi/getCustomerRecord";
    public static final String STR_GET_CUSTOMERINFO = "smi/v2/Customer_Webapi/getCustomerInfo";
    public static final String STR_GET_RECORDITEM = "smi/v2/Customer_Webapi/getRecordItem";
    public static final String STR_CUSTOMER_RECORDSTART = "smi/v2/Customer_Webapi/customerRecordStart";//开始拜访客户
    public static final String STR_CUSTOMER_RECORDEND = "smi/v2/Customer_Webapi/customerRecordEnd";    //结束拜访客户
    public static final String STR_CUSTOMERRECORDQUIT = "smi/v2/Customer_Webapi/customerRecordQuit";  //当前拜访异常退出
    public static final String STR_GET_MEMBERLIST = "smi/v2/User_Webapi/getMemberList";   //获取成员列表
    public static final String STR_ADD_OFFLINERECORDLIST = "smi/v2/Customer_Webapi/addOfflineRecordList";   //提交离线的数据
    public static final String STR_EDIT_CUSTOMERRECORD = "smi/v2/Customer_Webapi/editCustomerRecord";    //更新拜访内容
    public static final String STR_CHECK_CUSTOMER = "smi/v2/Customer_Webapi/checkCustomer";  //提交审核
    public static final String STR_ADD_CASECLICK = "smi/v2/Case_Webapi/addCaseClick";     //添加case点击数
    public static final String STR_ADD_PRODUCTCLICK = "smi/v2/Product_Webapi/addProductClick";  //添加产品点击数
    public static final String STR_GET_ADDCASESITE = "smi/v2/Temp_Webapi/getAddCaseSite";   //添加案例工作站
    public static final String STR_DEL_COMMENT = "smi/v2/Witness_Webapi/delComment";    //删除评论
    public static final String STR_DEL_CUSTOMER = "smi/v2/Customer_Webapi/delCustomer";    //删除客户

    /**
     * Completes the add, edit and delete set for customers on Customer_Webapi together with the
     * paths above.
     */
    public static final String STR_EDIT_CUSTOMER = "smi/v2/Customer_Webapi/editCustomer";

    public static final String STR_GET_SMS = "smi/v2/Login_Webapi/sms";  //获取验证码
    public static final String STR_LOGIN = "smi/v2/Login_Webapi/login"; //登录
    //公共接口
    public static final String STR_GET_TEMPLATEIMGUPDATE = "smi/v2/Template_Webapi/getTemplateImgUpdate"; //获取模板背景图,饰品演示图列表
    public static final String STR_GET_TEMPLATEUPDATE = "smi/v2/Template_Webapi/getTemplateUpdate"; //获取模板购买链接、评论列表
    /**
     * Despite the mixed-case constant name, the path itself is the lowercase-led action
     * saveTemplateCollocation.
     */
    public static final String STR_SAVE_TemplateCollocation = "smi/v2/Template_Webapi/saveTemplateCollocation";   //提交话术、产品、饰品、牌型（搭配）
    public static final String STR_SHARE_COLLOCATION = "smi/v2/Template_Webapi/shareCollocation";  //分享图片
    //见证
    public static final String STR_REPORTWITNESS = "smi/v2/Witness_Webapi/reportWitness";//举报见证接口
    public static final String STR_GET_WITNESSTOPICLIST = "smi/v2/Witness_Webapi/getWitnessTopicList";//获取见证话题列表
    public static final String STR_GET_WITNESSLIST = "smi/v2/Witness_Webapi/getWitnessList";//获取见证列表
    public static final String STR_GET_WITNESSFAVLIST = "smi/v2/Witness_Webapi/getWitnessFavList";//点赞列表
    public static final String STR_WITNESSFAV = "smi/v2/Witness_Webapi/witnessFav";//见证点赞
    public static final String STR_SHAREWITNESS = "smi/v2/Witness_Webapi/shareWitness";//见证分享
    public static final String STR_WITNESSGIVEUP = "smi/v2/Witness_Webapi/witnessGiveUp";//放弃回答见证话题
    /**
     * Resolves to the addWitnessTopic action, even though the constant name carries a GET prefix.
     */
    public static final String STR_GET_ADDWITNESSTOPIC = "smi/v2/Witness_Webapi/addWitnessTopic";//后台问题转换成见证话题
    public static final String STR_DELWITNESS = "smi/v2/Witness_Webapi/delWitness";//删除见证


    public static final String STR_SET_ALIAS = "smi/v2/User_Webapi/setAlias";  //设置推送别名

    /************产品相关****************/
    public static final String STR_GET_ProductFav = "smi/v2/Product_Webapi/getProductFav";//获取收藏记录
    public static final String STR_GET_ProductType = "smi/v2/Product_Webapi/getProductType";//获取产品类别
    public static final String STR_GET_ProductUpdate = "smi/v2/Product_Webapi/getProductUpdate";//获取产品列表
    public static final String STR_GET_ProductAttr = "smi/v2/Product_Webapi/getProductAttr";//获取筛选属性
    /**
     * The path uses the action productShare, without the get prefix that the constant name
     * suggests.
     */
    public static final String STR_GET_ProductShare = "smi/v2/Product_Webapi/productShare";//产品分享
    public static final String STR_SEND_ProductCAD = "smi/v2/Product_Webapi/sendProductCAD";//提交设计稿
    public static final String STR_SEND_ProductFavOffLine = "smi/v2/Product_Webapi/productFavOffLine";//离线收藏
    /**
     * Named with a SEND prefix, but the path calls the getProductImgUpdate action.
     */
    public static final String STR_SEND_ProductImgUpdate = "smi/v2/Product_Webapi/getProductImgUpdate";   //获取图片更新列表
    /**
     * Points to getCaseImgUpdate, a different action from the getCaseUpdate path held by
     * STR_GET_CaseUpdate below; the two names are easily confused.
     */
    public static final String STR_SEND_CaseUpdate = "smi/v2/Case_Webapi/getCaseImgUpdate";    //获取案例图片更新

    /**
     * Counterpart of STR_SAVE_CaseSearchtxt, on Product_Webapi instead of Case_Webapi.
     */
    public static final String STR_SAVE_ProductSearchtxt = "smi/v2/Product_Webapi/saveProductSearchtxt";
    public static final String STR_SAVE_ProductAttr = "smi/v2/Product_Webapi/saveProductAttr";   //提交搜索属性
    public static final String STR_GET_PushProduct = "smi/v2/Product_Webapi/getPushProduct";   //推荐产品
    public static final String STR_GET_ShoppingQuestion = "smi/v2/Product_Webapi/getShoppingQuestion";  //获取问题列表

    /****************产品end************/
    /*************案例相关*************/
    public static final String STR_GET_CaseFav = "smi/v2/Case_Webapi/getCaseFav";//获取我的收藏记录
    public static final String STR_GET_CaseAttr = "smi/v2/Case_Webapi/getCaseAttr";   //获取案例属性列表
    public static final String STR_GET_CaseUpdate = "smi/v2/Case_Webapi/getCaseUpdate";   //获取案例列表
    public static final String STR_GET_CaseShare = "smi/v2/Case_Webapi/caseShare";   //案例分享
    /**
     * Case_Webapi action backCase, declared next to the other case-submission paths.
     */
    public static final String STR_SEND_BackCase = "smi/v2/Case_Webapi/backCase";
    public static final String STR_SEND_CaseCAD = "smi/v2/Case_Webapi/sendCaseCAD";   //提交设计稿
    public static final String STR_SEND_CaseFavOffLine = "smi/v2/Case_Webapi/caseFavOffLine";   //离线收藏
    /**
     * Case_Webapi delCase action; it carries a SEND prefix like the other case paths written to
     * the server.
     */
    public static final String STR_SEND_DelCase = "smi/v2/Case_Webapi/delCase";
    public static final String STR_SAVE_CaseAttr = "smi/v2/Case_Webapi/saveCaseAttr";   //提交搜索属性
    public static final String STR_SAVE_CaseSearchtxt = "smi/v2/Case_Webapi/saveCaseSearchtxt";
/************案例相关end****************/

    /*****************会员品牌相关********************/
    public static final String STR_GET_LEVELLIST = "smi/v2/Public_Webapi/getLevelList";    //获取会员等级列表
    public static final String STR_GET_JOBTITLE = "smi/v2/Public_Webapi/getJobTitle";   //获取工作头衔
    public static final String STR_WORK_WXLogin = "smi/v2/Login_Webapi/workWXLogin";   //企业微信登录
    public static final String STR_GET_USERINFO = "smi/v2/User_Webapi/getUserInfo";   //获取用户信息
    public static final String STR_GET_MYMSG = "smi/v2/User_Webapi/getMyMsg";// 获取消息通知列表
    public static final String STR_GET_UNREADMSGCOUNT = "smi/v2/User_Webapi/getUnreadMsgCount";   //获取未读消息数量
    /**
     * Resolves to the delMyMsg action, so a URL built from this constant reaches the delete
     * endpoint whatever its GET prefix implies.
     */
    public static final String STR_GET_MYDYMSG = "smi/v2/User_Webapi/delMyMsg";   //删除消息
    public static final String STR_GET_MemberInfo = "smi/v2/User_Webapi/getMemberInfo";   //会员信息
    public static final String STR_GET_MYCASELIST = "smi/v2/User_Webapi/getMyCaseList";   //获取我的案例列表
    /***************会员品牌相关end******************/

    public static final String STR_GET_CHECKVERSION = "smi/v2/Public_Webapi/checkVersion";  //检测版本
    public static final String STR_GET_ADLIST = "smi/v2/Public_Webapi/getADList";  //获取广告列表
    /**
     * BrandManager.getCmsTypeList posts to this path with brand_id in the body.
     */
    public static final String STR_GET_CmsTypeList = "smi/v2/Cms_Webapi/getCmsTypeList";   //文章资讯类别
    /**
     * BrandManager.getCmsList posts to this path with type_id in the body.
     */
    public static final String STR_GET_CMSLIST = "smi/v2/Cms_Webapi/getCmsList";   //文章资讯列表


    /*************获取城市编号*****************/
    public static final String STR_GET_CITYCODE = "smi/v2/Public_Webapi/getCityCode";

    /**
     * Witness_Webapi path for the current user's own witness list, separate from the general
     * getWitnessList path above.
     */
    public static final String STR_GET_MYWITNESSLIST = "smi/v2/Witness_Webapi/getMyWitnessList";
    public static final String STR_WITNESS_COMMENT = "smi/v2/Witness_Webapi/WitnessComment";  //见证评论
    /**
     * The action name topicGetWitnessList differs from the getTagWitnessList path on the next
     * line, though both return witness lists.
     */
    public static final String STR_GET_TOPIC_WITNESSLIST = "smi/v2/Witness_Webapi/topicGetWitnessList"; //根据话题标签获取见证列表
    public static final String STR_GET_TAGWITNESSLIST = "smi/v2/Witness_Webapi/getTagWitnessList";
    /**
     * The only path here on smi/v1 instead of smi/v2, and the only constant named in lowercase;
     * createRequestURL still prefixes RELEASE_HOST in the same way.
     */
    public static final String up_login_log = "smi/v1/User_Webapi/up_login_log";
}
