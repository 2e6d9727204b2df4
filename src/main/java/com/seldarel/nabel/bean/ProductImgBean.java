package com.seldarel.nabel.bean;

import io.realm.RealmObject;

/**
 * Realm-stored detail image of a product: a path relative to the media host and to the local cache
 * folder.
 */
public class ProductImgBean extends RealmObject {
    /**
     * There is no primary key, so the row lives only inside its product's list.
     */
    private String img_path;

    public String getImg_path() {
        return img_path;
    }
}
