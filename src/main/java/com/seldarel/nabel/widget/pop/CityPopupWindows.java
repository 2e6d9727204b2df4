/*
 * Shows a city picker popup: cities fetched from the server get a pinyin initial, are sorted, and
 * are listed with sticky letter headers and an A–Z index bar that scrolls to the first city under
 * a letter. cityList holds the full sorted set, while showList holds what the adapter, headers and
 * index lookup see; a keyboard search refills showList from cityList. Only after a non-empty city
 * list arrives does it check GPS, ask for location permissions and start positioning. The located
 * city is matched against cityList and offered as a quick choice. Choosing the located city, all
 * cities or a list item hands the choice to searchCity, moves the red highlight and dismisses the
 * popup, which also stops positioning.
 */
package com.seldarel.nabel.widget.pop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.HoverItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CityBean;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.PinyinComparator;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.PublicManager;
import com.seldarel.nabel.service.LocationService;
import com.seldarel.nabel.utils.CharacterParser;
import com.seldarel.nabel.utils.OtherUtils;
import com.seldarel.nabel.utils.StringUtils;
import com.seldarel.nabel.widget.IndexView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityPopupWindows extends BasePop {
    private TextView mShowTextDialog;
    private BaseViewAdapter<CityBean> mAdapter;
    private RecyclerView recyclerView;
    private IndexView mIndexView;
    private HoverItemDecoration hoverItemDecoration;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Full sorted city set; the search reads from it, and both highlight clearing and location
     * matching run over it.
     */
    private List<CityBean> cityList = new ArrayList<>();
    /**
     * Filtered view of cityList and the list handed to the adapter; the sticky headers and
     * getPositionForSection both index into it, so every position in this class refers to this
     * list.
     */
    private List<CityBean> showList = new ArrayList<>();
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private EditText et_search;
    private Activity mContext;
    private LocationService locationService;
    private MyLocationListener myListener;
    private TextView tv_city;
    private LinearLayout ll_city;
    private TextView tv_all;
    /**
     * City matched from a location result; null until a match, and it keeps an earlier match when
     * a later result matches nothing.
     */
    private CityBean cityBean = null;

    public CityPopupWindows(Activity context) {
        super(context);
        this.mContext = context;
        View view = View.inflate(mContext, R.layout.window_city, null);
        setContentView(view);
        initView(view);
    }

    private void initView(View contentView) {
        tv_city = (TextView) contentView.findViewById(R.id.tv_city);
        et_search = (EditText) contentView.findViewById(R.id.et_search);
        mShowTextDialog = (TextView) contentView.findViewById(R.id.show_text_dialog);
        mIndexView = (IndexView) contentView.findViewById(R.id.index_view);
        ll_city = (LinearLayout) contentView.findViewById(R.id.ll_city);
        tv_all = contentView.findViewById(R.id.tv_all);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        hoverItemDecoration = new HoverItemDecoration(mContext, new HoverItemDecoration.BindItemTextCallback() {
            @Override
            public String getItemText(int position) {
                // Header text is read from showList at the adapter position, so after a search the
                // headers follow the filtered rows.
                return showList.get(position).getSortLetters();
            }
        });
        hoverItemDecoration.setItemHoverPaintColor(mContext.getResources().getColor(R.color.color_EEEEEE));
        hoverItemDecoration.setTextPaintColor(mContext.getResources().getColor(R.color.color_999999));
        recyclerView.addItemDecoration(hoverItemDecoration);
        initIndexView();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        initAdapter();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean isSearch = false;
                // Only the keyboard's search action runs a query; returning true consumes that
                // action, and every other action returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(et_search);
                    // showList is refilled in place because it is the same list that was given to
                    // the adapter and that the header callback reads.
                    showList.clear();
                    String content = StringUtils.null2Length0(et_search.getText());
                    for (int i = 0; i < cityList.size(); i++) {
                        // Plain substring match on the display name, not on pinyin; an empty query
                        // is contained in every name, so all of cityList comes back.
                        if (cityList.get(i).getName().contains(content)) {
                            showList.add(cityList.get(i));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    isSearch = true;
                }
                return isSearch;
            }
        });
        locationService = new LocationService(AppApplication.getInstance());
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the located city as the choice, then marks this label red and the all
                // label grey; changeClick clears every list highlight because a header choice
                // replaces any list choice.
                searchCity(cityBean);
                tv_city.setTextColor(mContext.getResources().getColor(R.color.color_CF000F));
                tv_all.setTextColor(mContext.getResources().getColor(R.color.color_313131));
                changeClick();
                mAdapter.notifyDataSetChanged();
                dismiss();
            }
        });
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The all entry passes null as the choice and takes the red mark from the
                // located-city label.
                searchCity(null);
                tv_all.setTextColor(mContext.getResources().getColor(R.color.color_CF000F));
                tv_city.setTextColor(mContext.getResources().getColor(R.color.color_313131));
                changeClick();
                mAdapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }

    private void initIndexView() {
        // The bar offers only A to Z, so cities filed under '#' have no letter to jump to.
        String[] letter = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        mIndexView.setWORDS(letter);
        mIndexView.setShowTextDialog(mShowTextDialog);
        mIndexView.setOnTouchingLetterChangedListener(new IndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = getPositionForSection(s);
                // -1 means the current showList has no city under that letter, for example after a
                // search, and the list stays where it is.
                if (position != -1) {
                    // Offset 0 puts the first matching city at the top edge.
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                    linearLayoutManager.setStackFromEnd(false);
                }
            }
        });
    }

    /**
     * 获取该首字母在列表中第一次出现的位置，没有则返回-1
     */
    public int getPositionForSection(String s) {
        // Linear scan for the first entry with that letter; showList keeps cityList's sorted order
        // even after a search, because the filter walks cityList in sequence.
        for (int i = 0; i < showList.size(); i++) {
            String sortStr = showList.get(i).getSortLetters();
            if (sortStr.equals(s)) {
                return i;
            }
        }
        return -1;
    }

    private void initAdapter() {
        mAdapter = new BaseViewAdapter<CityBean>(R.layout.item_case_city) {
            @Override
            protected void convert(BaseViewHolder helper, CityBean item) {
                TextView tv = helper.getView(R.id.tv_name);
                tv.setText(item.getName());
                // The colour comes from the item's click flag, so the red row follows whichever
                // CityBean was marked last, not an adapter position.
                if (item.isClick()) {
                    tv.setTextColor(mContext.getResources().getColor(R.color.color_CF000F));
                } else {
                    tv.setTextColor(mContext.getResources().getColor(R.color.color_313131));
                }
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item comes from the adapter's data, which is showList.
                CityBean item = (CityBean) adapter.getItem(position);
                searchCity(item);
                // Clearing before marking matters, because the other order would wipe the new mark
                // too; both header labels turn grey since a list city is now the choice.
                changeClick();
                item.setClick(true);
                tv_city.setTextColor(mContext.getResources().getColor(R.color.color_313131));
                tv_all.setTextColor(mContext.getResources().getColor(R.color.color_313131));
                mAdapter.notifyDataSetChanged();
                dismiss();
            }
        });
        // Fetching starts as soon as the adapter exists, so cities are requested while the popup
        // is being constructed.
        getCityCode();
    }

    private void changeClick() {
        // Every city, not only the ones the search shows, so no hidden one stays marked.
        for (CityBean bean : cityList) {
            bean.setClick(false);
        }
    }

    /**
     * 获取cityCode
     */
    private void getCityCode() {
        PublicManager.getInstance().getCityCode(new DialogCallback<BaseRespone<ListBean<CityBean>>>(mContext) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CityBean>>> response) {
                ListBean bean = response.body().data;
                List<CityBean> beanList = bean.getList();
                // A null or empty list leaves both lists and the adapter untouched and never
                // starts location, so the located city is only ever matched against loaded cities.
                if (beanList != null && !beanList.isEmpty()) {
                    filledData(beanList);
                    mAdapter.setNewData(showList);
                    // The listener is created here, before initLocation, so startListenerBaiDuMap
                    // has one to register.
                    myListener = new MyLocationListener();
                    initLocation();
                }
            }
        });
    }

    private void filledData(List<CityBean> sortModels) {
        cityList.clear();
        showList.clear();
        for (int i = 0; i < sortModels.size(); i++) {
            // The sort letter is the first character of CharacterParser's spelling of the name,
            // upper-cased: a spelling beginning "beijing" gives "B", while one beginning with a
            // digit or symbol fails the [A-Z] test and gets "#".
            String selling = characterParser.getSelling(sortModels.get(i).getName());
            String sortString = selling.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModels.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                sortModels.get(i).setSortLetters("#");
            }
            cityList.add(sortModels.get(i));
        }
        // Sorted once here; showList then copies that sorted order.
        Collections.sort(cityList, pinyinComparator);
        showList.addAll(cityList);
    }

    /**
     * 隐藏输入法
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the soft keyboard without extra conditions, using the window of the given
        // view.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void searchCity(CityBean item) {

    }

    protected void initLocation() {
        // Positioning starts only when OtherUtils.initGPS returns true; otherwise nothing is
        // requested and the located-city row is left as it is.
        boolean gpsEnabled = OtherUtils.initGPS(mContext);
        if (gpsEnabled) {
            RxPermissions rxPermissions = new RxPermissions(mContext);
            // Both permissions are requested together and the consumer receives one boolean, true
            // only if all were granted; a refusal shows a toast asking the user to set permissions
            // first.
            rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean aBoolean) throws Exception {
                            if (!aBoolean) {
                                Toast.makeText(mContext, "请先去设置权限！", Toast.LENGTH_SHORT).show();
                            } else {
                                startListenerBaiDuMap();
                            }
                        }
                    });
        }
    }

    /**
     * 定位结果监听器
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // An empty city name counts as a failed fix and only shows a toast.
            String city = location.getCity();
            if (TextUtils.isEmpty(city)) {
                Toast.makeText(mContext, "定位失败", Toast.LENGTH_LONG).show();
            } else {
                // There is no break, so each city whose name appears inside the located name
                // overwrites cityBean and the last such match in sorted order wins.
                for (int i = 0; i < cityList.size(); i++) {
                    if (city.contains(cityList.get(i).getName())) {
                        cityBean = cityList.get(i);
                    }
                }
                // The quick-choice row is visible only when some city matched.
                if (cityBean != null) {
                    tv_city.setText(cityBean.getName());
                    ll_city.setVisibility(View.VISIBLE);
                } else {
                    ll_city.setVisibility(View.GONE);
                }
            }
        }
    }

    private void startListenerBaiDuMap() {
        // A fresh LocationService replaces the one made in initView, and the myListener created in
        // getCityCode is registered on it.
        locationService = new LocationService(AppApplication.getInstance());
        //注册监听
        locationService.registerListener(myListener);
        locationService.start();//开始定位
    }

    private void stopListenerBaiDuMap() {
        if (locationService != null) {
            locationService.unregisterListener(myListener); //注销掉监听
            locationService.stop(); //停止定位服务
            // myListener is cleared here, and only getCityCode creates another.
            myListener = null;
        }
    }

    @Override
    public void dismiss() {
        // Positioning is stopped before the window closes on every dismiss, including those that
        // follow a choice.
        stopListenerBaiDuMap();
        super.dismiss();
    }
}
