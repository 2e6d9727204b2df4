package com.seldarel.nabel.bean;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored showroom template, saved with insertOrUpdate by its int id. The images are paths
 * under the local cache folder; the layers hold the swappable products.
 */
public class TemplateBean extends RealmObject {
    /**
     * insertOrUpdate by this id replaces a synced template instead of adding a second copy.
     */
    @PrimaryKey
    private int id;
    private String nav_preview;// 列表封面
    private String back_preview;// 背景图
    /**
     * Change time; the last synced row's value is the cursor for the next request.
     */
    private String updatetime;
    private RealmList<TemplateLayerBean> template_layer_list;// 图层

    public int getId() {
        return id;
    }

    public String getNav_preview() {
        return nav_preview;
    }

    public String getBack_preview() {
        return back_preview;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    /**
     * On a managed object this is a live Realm list. Read it on the thread that owns the Realm.
     */
    public RealmList<TemplateLayerBean> getTemplate_layer_list() {
        return template_layer_list;
    }
}
