/*
 * Builds full request and image URLs by prefixing ApiServer.RELEASE_HOST to API paths and IMG_HOST
 * to image paths. Image paths already containing "http" or "storage" are returned unchanged, and a
 * null path yields an empty string.
 */
package com.seldarel.nabel.net;

import com.seldarel.nabel.utils.StringUtils;

import java.io.File;

public class ApiManager {
    public static String createRequestURL(String str){
        String url=ApiServer.RELEASE_HOST + str;
        return url;
    }
    public static Object createImgURL(String str){
        return createImgURL(str,"");
    }
    public  static  String IMG_HOST="https://media.example/";
    public  static  final  String IMG_V="?x-oss-process=video/snapshot,t_0,m_fast,w_900";
    public  static  final  String IMG_T=File.separator+"t";
    public  static  final  String IMG_F= File.separator+"fit";
    /**
     * strType is appended only to host-relative paths. For example, "a.jpg" with IMG_T becomes
     * IMG_HOST + "a.jpg" + IMG_T, while a full URL ignores strType.
     */
    public static String createImgURL(String str,String strType){
        if(str!=null) {
            // Paths that are already full URLs or local storage paths are returned as they are
            if(!str.contains("http")&&!str.contains("storage")) {
                return IMG_HOST+ StringUtils.null2Length0(str) + strType;
            }else {
                return str;

            }
        }else {
         return "";
        }
    }
}
