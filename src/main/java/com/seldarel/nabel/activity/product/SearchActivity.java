/*
 * Provides a search-entry screen that is started for a result. It shows the saved search history
 * for either products or cases, filters that history as the user types, and returns the tapped or
 * typed term to the caller under the "search" extra. The history is stored as a JSON string array
 * through getSpUtils, under a key chosen by the type extra. list holds the full history, while
 * search_list holds the filtered entries shown by the adapter. Submitting a term adds it to the
 * history unless an entry already matches it when case is ignored.
 */
package com.seldarel.nabel.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.utils.ConvertGson;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener,TextWatcher {

    /**
     * Values for the "type" extra; each selects which history key is read and written.
     */
    public static final int TYPE_PRODUCT = 1;
    public static final int TYPE_CASE = 2;

    /**
     * The caller gets RESULT_OK with the term in the "search" extra, delivered to onActivityResult
     * under requestCode.
     */
    public static void newIntent(Activity activity,int requestCode,int type) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("type",type);
        activity.startActivityForResult(intent,requestCode);
    }

    private EditText et_search;
    private ImageView iv_search, iv_delete;
    private TextView tv_cancel;
    private RecyclerView recyclerView;
    private String search = "";
    /**
     * Full saved history in insertion order; only onFind appends to it.
     */
    private List<String> list;
    /**
     * Filtered entries bound to the adapter; afterTextChanged rebuilds this list from list on
     * every edit.
     */
    private List<String> search_list;
    BaseQuickAdapter<String,BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search) {
        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_text,item);
        }
    };

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A missing type defaults to 0, which matches neither type, so no history is read and the
        // list starts empty.
        type = getIntent().getIntExtra("type",0);
        et_search = (EditText) findViewById(R.id.et_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_search.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        et_search.addTextChangedListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action does the same as the search icon and also hides the
                // keyboard.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    onFind();
                    hiddenKeyboard();
                    return true;
                }
                return false;
            }
        });
        // gson must be assigned here, because onFind uses it to save the history.
        gson = new Gson();
        String resultStr = "";
        if(type == TYPE_PRODUCT){
            resultStr = AppApplication.getInstance().getSpUtils().getString("sp_product_search","");
        }else if(type == TYPE_CASE){
            resultStr = AppApplication.getInstance().getSpUtils().getString("sp_case_search","");
        }
        if(TextUtils.isEmpty(resultStr)){
            list = new ArrayList<>();
        }else {
            // The stored value is a JSON array of strings, such as ["sofa","lamp"].
            list = ConvertGson.fromJson(resultStr, new TypeToken<List<String>>() {}.getType());
        }
        search_list = new ArrayList<>();
        // search_list starts as a copy of the whole history, so every entry is shown before any
        // typing.
        search_list.addAll(list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setNewData(search_list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String str = (String) adapter.getItem(position);
                result(str);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.iv_delete:
                et_search.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_search:
                onFind();
                break;
        }
    }

    private void onFind() {
        String str = et_search.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            boolean isSame = false;
            // The duplicate check ignores case, so "Sofa" is not stored again when "sofa" is
            // already saved.
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).equalsIgnoreCase(str)){
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                list.add(str);
                String spStr = "";
                if(type == TYPE_PRODUCT){
                    spStr = "sp_product_search";
                }else if(type == TYPE_CASE){
                    spStr = "sp_case_search";
                }
                // Rewrites the whole history array each time a new term is added.
                AppApplication.getInstance().getSpUtils().putString(spStr, gson.toJson(list));
            }
        }
        // Runs even when the trimmed text is empty, so submitting nothing returns an empty string
        // as the result.
        result(str);
    }
    /**
     * Sends the term back and closes the screen; history taps use it too, so a tapped entry is
     * returned unchanged.
     */
    private void result(String str){
        Intent intent = new Intent();
        intent.putExtra("search",str);
        setResult(RESULT_OK,intent);
        finish();
    }

    private Gson gson;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        // Empty text restores the full history; otherwise it keeps the entries that contain the
        // text, ignoring case, so "so" matches both "Sofa" and "Resort".
        search_list.clear();
        if(TextUtils.isEmpty(str)){
            search_list.addAll(list);
        }else {
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).toLowerCase().contains(str.toLowerCase())){
                    search_list.add(list.get(i));
                }
            }
        }
        // Sets the rebuilt list again so the adapter redraws with the filtered entries.
        adapter.setNewData(search_list);
    }
}
