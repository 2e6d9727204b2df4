/*
 * Provides the shared favorites screen: a title bar that can swap to a search box, a RecyclerView,
 * and a Realm instance that lives as long as the activity. Subclasses supply the layout manager,
 * optional item decoration, adapter and onSearch, which loads data for a keyword into
 * getAdapter(). searchTxt holds the active keyword and is reused whenever the list is reloaded:
 * after returning from a CODE_FAV request, and when closing the search box clears a filter.
 */
package com.seldarel.nabel.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;

import io.realm.Realm;

public abstract class FavoriteActivity<T> extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Opened in onCreate and closed in onDestroy, so subclasses may use it only between those two
     * calls.
     */
    protected Realm realm;
    /**
     * Request code subclasses pass when opening a detail screen, so the result can trigger a
     * reload.
     */
    public static final int CODE_FAV = 0x1001;
    private RecyclerView mRecyclerView;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView mIvSearch;
    private LinearLayout mLayoutTitle;
    private LinearLayout mLayoutSearch;
    private EditText mEdtSearch;


    private BaseQuickAdapter<T, BaseViewHolder> mAdapter;
    /**
     * An empty string means no filter. It is updated only by the Enter key and by closing the
     * search box.
     */
    protected String searchTxt = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Realm is obtained first and initView runs before the first onSearch, because search
        // callbacks fill the adapter that initView creates.
        realm = AppApplication.getRealmInstance();
        changeStatusBarTextColor(true);
        initView();
        onSearch(searchTxt);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // mTvTitle is assigned only in initView, so both setTitle overloads rely on onCreate
        // having already run.
        mTvTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTvTitle.setText(title);
    }

    private void initView() {
        mRecyclerView =  findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(setLayoutManager());
        // A subclass returns null from getDecoration to get no divider at all.
        if (getDecoration() != null) {
            mRecyclerView.addItemDecoration(getDecoration());
        }
        mAdapter = setAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setEmptyView(getEmptyView());
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mIvSearch = findViewById(R.id.iv_search);
        mLayoutTitle = findViewById(R.id.layout_title);
        mEdtSearch = findViewById(R.id.edt_search);
        mLayoutSearch = findViewById(R.id.layout_search);
        mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing Enter stores the keyword before searching, so later reloads keep the
                // same filter. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String keyword = mEdtSearch.getText().toString();
                    hiddenKeyboard();
                    searchTxt = keyword;
                    onSearch(keyword);
                }
                return false;
            }
        });
        mIvSearch.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mAdapter.setOnItemClickListener(this);
    }

    protected BaseQuickAdapter<T, BaseViewHolder> getAdapter() {
        return mAdapter;
    }

    //子类可重写不显示分割线
    public abstract RecyclerView.ItemDecoration getDecoration();

    protected abstract RecyclerView.LayoutManager setLayoutManager();

    protected abstract BaseQuickAdapter<T, BaseViewHolder> setAdapter();

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.iv_search:
                // The search icon hides the title bar and shows the search box in its place.
                mLayoutSearch.setVisibility(View.VISIBLE);
                mLayoutTitle.setVisibility(View.GONE);
                break;
            case R.id.iv_back:
                onBackPressedSupport();
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back first closes an open search box and restores the title. It reloads the full list
        // only if a keyword was active, and it leaves the activity only when no search box is
        // open.
        if (mLayoutSearch.getVisibility() == View.VISIBLE) {
            mLayoutSearch.setVisibility(View.GONE);
            mLayoutTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(searchTxt)) {
                searchTxt = "";
                onSearch(searchTxt);
            }
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onDestroy() {
        // Realm is released before the superclass teardown.
        realm.close();
        super.onDestroy();
    }

    protected abstract void onSearch(String s);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_FAV) {
            onSearch(searchTxt);
        }
    }
}
