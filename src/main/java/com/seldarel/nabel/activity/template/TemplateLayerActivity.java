/*
 * Builds one stacked background picture for a single template and lets the user swap layers or
 * save the result. onCreate reads the TemplateBean by id from Realm. initData decodes the
 * template's back preview and one preview per layer from local files into drawableList, and
 * setBgLayers draws that list as a LayerDrawable in iv_bg. drawableList keeps index 0 for the
 * background and index i+1 for layer i, with null in a slot that has no picture, so the replace
 * popup can address a layer by position. Realm is opened in onCreate and closed in onDestroy.
 */
package com.seldarel.nabel.activity.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.bean.TemplateAttrBean;
import com.seldarel.nabel.bean.TemplateBean;
import com.seldarel.nabel.bean.TemplateLayerBean;
import com.seldarel.nabel.bean.TemplateProductBean;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.ImageUtils;
import com.seldarel.nabel.widget.pop.CollocateRecordPop;
import com.seldarel.nabel.widget.pop.SpaceReplacePop;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：图层页面
 */
public class TemplateLayerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_bg;
    private ImageView iv_back;
    private ImageView iv_replace;
    private ImageView iv_collocate;
    private LinearLayout ll_success;

    private CollocateRecordPop collocateRecordPop;//搭配记录弹窗
    private SpaceReplacePop spaceReplacePop;//替换弹窗
    /**
     * Stays 0 when the intent carries no "template_id" extra, and the Realm lookup then uses id 0.
     */
    private int template_id = 0;//获取到的传递进来的 id
    private TemplateBean templateBean;
    private Realm realm;
    private List<Drawable> drawableList;//图层集合

    public static void newIntent(Context context, int template_id) {
        Intent intent = new Intent(context, TemplateLayerActivity.class);
        intent.putExtra("template_id", template_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_layer);
        template_id = getIntent().getIntExtra("template_id", 0);
        realm = AppApplication.getRealmInstance();
        // findFirst yields null when no template has this id; initData checks for that before
        // touching the bean.
        templateBean = realm.where(TemplateBean.class).equalTo("id", template_id)
                .findFirst();

        changeStatusBarTextColor(false);

        iv_bg = findViewById(R.id.iv_bg);
        iv_back = findViewById(R.id.iv_back);
        iv_replace = findViewById(R.id.iv_replace);
        iv_collocate = findViewById(R.id.iv_collocate);
        ll_success = findViewById(R.id.ll_success);

        iv_back.setOnClickListener(new OnBackClickListener());
        iv_replace.setOnClickListener(this);
        iv_collocate.setOnClickListener(this);

        initData();
    }

    private void initData() {
        // With no template, drawableList stays unset and iv_bg is never given an image.
        if (templateBean == null) return;
        drawableList = new ArrayList<>();
        //加载背景图片
        drawableList.add(getDrawable(templateBean.getBack_preview()));
        //遍历图层
        for (TemplateLayerBean templateLayerBean : templateBean.getTemplate_layer_list()) {
            // The list size before this layer is processed; the check at the end of the loop
            // compares against it to see whether this layer added a drawable.
            int size = drawableList.size();
            List<TemplateAttrBean> template_attr_list = templateLayerBean.getTemplate_attr_list();
            List<TemplateProductBean> template_product_no_attr_list = templateLayerBean.getTemplate_product_no_attr_list();

            // The attribute list wins whenever it has entries; the no-attribute product list is
            // used only when the attribute list is null or empty. In each case only the first
            // product's back_preview is taken.
            if (template_attr_list != null && !template_attr_list.isEmpty()) {
                //只取第一个
                if (template_attr_list.get(0).getTemplate_product_list() != null && !template_attr_list.get(0).getTemplate_product_list().isEmpty()) {
                    String back_preview = template_attr_list.get(0).getTemplate_product_list().get(0).getBack_preview();
                    // An empty preview path adds no drawable; the layer's slot is then kept null
                    // below.
                    if (!TextUtils.isEmpty(back_preview)) {
                        Drawable drawable = getDrawable(back_preview);
                        if (drawable != null) {
                            drawableList.add(drawable);
                        }
                    }
                }
            } else {
                if (template_product_no_attr_list != null && !template_product_no_attr_list.isEmpty()) {
                    String back_preview = template_product_no_attr_list.get(0).getBack_preview();
                    if (!TextUtils.isEmpty(back_preview)) {
                        Drawable drawable = getDrawable(back_preview);

                        if (drawable != null) {
                            drawableList.add(drawable);
                        }
                    }
                }
            }
            // Pads the list so it stays aligned with the layer indexes. Example: background plus
            // three layers where layer 2 has no preview gives [bg, L1, null, L3], so replacing
            // position 2 later sets index 3.
            if (drawableList.size() == size) drawableList.add(null);

        }
        setBgLayers();
    }

    /**
     * Decodes the file at Constants.SDCARD_HIDE_PATH + path with BitmapFactory.decodeFile and
     * wraps the bitmap in a BitmapDrawable.
     */
    private Drawable getDrawable(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(Constants.SDCARD_HIDE_PATH + path);
        Drawable drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

    /**
     * Copies the non-null entries in list order into a new array, so index 0 (the background) is
     * the bottom layer of the LayerDrawable. Example: [bg, null, L2] becomes a two-layer drawable
     * [bg, L2].
     */
    private void setBgLayers() {

        List<Drawable> drawableList_result = new ArrayList<>();
        for (int i = 0; i < drawableList.size(); i++) {
            if (drawableList.get(i) != null) {
                drawableList_result.add(drawableList.get(i));
            }
        }

        Drawable[] drawables = drawableList_result.toArray(new Drawable[drawableList_result.size()]);
        LayerDrawable bg = new LayerDrawable(drawables);
        iv_bg.setImageDrawable(bg);
    }

    @Override
    protected void onDestroy() {
        // Realm is closed before the base class teardown; templateBean must not be read after
        // this.
        realm.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_replace:
                showReplacePop();
                break;
            case R.id.iv_collocate:
                showCollocatePop();
                break;
        }
    }

    private void showReplacePop() {
        // The popup is built once, on the first tap. The template data and the listener are set
        // only then, and later taps reuse the same instance.
        if (spaceReplacePop == null) {
            spaceReplacePop = new SpaceReplacePop(mContext);
            spaceReplacePop.setAnimationStyle(R.style.AnimationRightFade);
            if (templateBean != null) {
                spaceReplacePop.setData(templateBean);
            }
            spaceReplacePop.setOnItemSelectClickListener(new SpaceReplacePop.OnItemSelectClickListener() {
                @Override
                public void onItemSelectClick(String imgBack, boolean isSave, int position) {//选择的图片
                    // When isSave is true, a bitmap made from iv_bg is passed with
                    // Constants.DIR_IMAGE and imgBack to ImageUtils.saveViewOfFile, and then the
                    // success banner is shown.
                    if (isSave) {
                        //保存
                        ImageUtils.saveViewOfFile(Constants.DIR_IMAGE, imgBack, ImageUtils.viewConversionBitmap(iv_bg));
                        showSuccess();
                    } else {
                        //replace drawable
                        drawableList.set(position + 1, getDrawable(imgBack));
                        setBgLayers();
                    }
                }
            });
        }

        // Shown against the window's decor view at its right edge, with no offset.
        spaceReplacePop.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
    }

    @Override
    protected boolean isPortrait() {
        return false;
    }

    private void showCollocatePop() {
        // Created once and then reused on each later tap.
        if (collocateRecordPop == null) {
            collocateRecordPop = new CollocateRecordPop(this);
            collocateRecordPop.setAnimationStyle(R.style.AnimationRightFade);
        }
        collocateRecordPop.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
    }

    private void showSuccess() {
        // The banner is shown, then hidden 1500 ms later by a runnable posted on the banner view
        // itself.
        ll_success.setVisibility(View.VISIBLE);
        ll_success.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_success.setVisibility(View.GONE);
            }
        }, 1500);
    }

}
