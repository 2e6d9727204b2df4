/*
 * Base activity for tabbed pages. onCreate loads a layout with a sliding tab bar and a ViewPager,
 * builds the pager adapter from the subclass's initFragments list, links the tabs to the pager and
 * shows the title from setBarTitle. The back area finishes the activity.
 */
package com.seldarel.nabel.activity.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.seldarel.nabel.R;
import com.seldarel.nabel.adapter.FragmentAdapter;
import com.seldarel.nabel.bean.FragmentItem;
import com.seldarel.nabel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * Viewpager 界面
 */
public abstract class FragmentActivity extends BaseActivity implements View.OnClickListener {

    private TextView iv_bar_title;
    private SlidingTabLayout mTablayout;
    protected FragmentAdapter mPagerAdapter;
    private ViewPager mVp;

    protected abstract String setBarTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        initViews();
    }

    private void initViews() {
        mTablayout = (SlidingTabLayout) findViewById(R.id.tablayout);
        mVp = (ViewPager) findViewById(R.id.vp);
        mTablayout.setTabSpaceEqual(true);
        mTablayout.setOnClickListener(this);
        mPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), initFragments());
        mVp.setAdapter(mPagerAdapter);
        // initFragments is called a second time only for its size. Example: 3 items give a limit
        // of 3, so every page stays alive. The default empty list gives 0, which ViewPager raises
        // to 1.
        mVp.setOffscreenPageLimit(initFragments().size());
        mTablayout.setViewPager(mVp);

        findViewById(R.id.ll_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_bar_title = (TextView) findViewById(R.id.iv_bar_title);
        iv_bar_title.setText(StringUtils.null2Length0(setBarTitle()));
    }

    /**
     * 获取Fragment列表
     */
    protected List<FragmentItem> initFragments() {
        // The default gives no tabs; subclasses override this to supply their pages.
        return new ArrayList<>();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
