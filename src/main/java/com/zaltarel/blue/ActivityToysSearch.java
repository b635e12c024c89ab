/*
 * Search entry screen that shows saved history labels and server-supplied hot labels, and lists
 * suggestions fetched for whatever is typed. History is read from preferences under
 * "toys_search_history" as comma-separated encoded entries. ActivityToysSearchResult's addHistory
 * appends to the same key when a result screen opens. Typing drives textChange, which refills the
 * suggestion adapter. Tapping a suggestion or a label, or pressing the keyboard's search action,
 * opens ActivityToysSearchResult with a "keyword" extra, while the cancel and clear buttons reach
 * click through the Bind annotation's onClick name.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.blue.framework.Base64Util;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.PreferenceApp;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.adapter.ToysSearchAdapter;
import com.zaltarel.blue.view.AutoWrapViewGroup;
import com.zaltarel.blue.view.DividerDecoration;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import java.util.List;

import org.json.JSONObject;

public class ActivityToysSearch extends BaseActivity {

    ToysSearchAdapter mAdapter;
    VolleyUtils mHttp = new VolleyUtils();

    @Bind(id = R.id.et_keyword)
    EditText mETKeyword;
    @Bind(id = R.id.tv_cancel, onClick = "click")
    TextView mTVCancel;
    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;

    //history
    @Bind(id = R.id.ll_history_container)
    LinearLayout mLLHistoryContainer;
    @Bind(id = R.id.history_label_container)
    AutoWrapViewGroup mHistoryLabelContainer;
    @Bind(id = R.id.iv_clear, onClick = "click")
    ImageView mIVClear;

    //hot
    @Bind(id = R.id.ll_hot_container)
    LinearLayout mLLHotContainer;
    @Bind(id = R.id.hot_label_container)
    AutoWrapViewGroup mHotLabelContainer;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_toys_search;
    }

    /**
     * Target of the onClick names in the Bind annotations, dispatched by view id. Clearing also
     * removes the label views already added, because clearHistory by itself only erases the stored
     * key and hides their container.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_clear:
                clearHistory();
                mHistoryLabelContainer.removeAllViews();
                mLLHistoryContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {

        mAdapter = new ToysSearchAdapter();

        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Writing the tapped suggestion into the field fires the TextWatcher, so
                // textChange clears the list and sends a new suggestion request before the result
                // screen opens. The cursor is then moved to the end of the new text. The extra is
                // read back from the field, which at that point equals the tapped item.
                String s = mAdapter.getItem(position);
                if (!TextUtils.isEmpty(s)) {
                    mETKeyword.setText(s);
                    mETKeyword.setSelection(s.length());
                    start(new Intent(ActivityToysSearch.this,
                            ActivityToysSearchResult.class).putExtra("keyword", mETKeyword.getText().toString()));
                }
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerDecoration(this));
        mRecyclerView.setAdapter(mAdapter);

        //显示历史记录
        String[] history = getHistory();
        // getHistory returns null for an empty stored string, and a stored value made only of
        // commas splits to an empty array, so both cases keep the history block hidden.
        if (history != null && history.length != 0) {
            mLLHistoryContainer.setVisibility(View.VISIBLE);
            addHistoryLabel(history);
        } else {
            mLLHistoryContainer.setVisibility(View.GONE);
        }

        //请求热词
        requestHot();

        mETKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChange(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mETKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //前往搜索结果页
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mETKeyword.getText().toString();

                    if (!TextUtils.isEmpty(keyword)) {
                        start(new Intent(ActivityToysSearch.this,
                                ActivityToysSearchResult.class).putExtra("keyword", mETKeyword.getText().toString()));
                    } else ViewUtils.error("内容不能为空");
                }
                // Returning false leaves the action unconsumed by this listener, so the editor's
                // default handling still runs after a search is started or the empty-text error is
                // shown; action ids other than search are ignored here.
                return false;
            }
        });
    }

    /**
     * Every change clears the list first. Empty text hides the list and sends no request; any
     * other text is sent as "keyword". Results are appended when a response arrives for the text
     * still in the field; answers for earlier text are dropped.
     */
    private void textChange(CharSequence s) {
        mAdapter.clear();
        if (s.length() == 0)
            mRecyclerView.setVisibility(View.GONE);
        else {
            mRecyclerView.setVisibility(View.VISIBLE);
            final String keyword = s.toString();
            mHttp.get("http://api.toyshop.example:6969/toys/search/hot",
                    HttpUtil.makeUrlParams(HttpUtil.KV.make("keyword", keyword)),
                    new RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            JsonResult<ListBean<String>> jsonBean = JSON.parseObject(result.toString(),
                                    new TypeReference<JsonResult<ListBean<String>>>() {
                                    });
                            // keyword is captured per request and compared with the live field
                            // when the reply lands. For example, typing "c" then "ca" sends two
                            // requests; if the "c" reply arrives after the field reads "ca", the
                            // equality test fails and its items are not added.
                            if (keyword.equals(mETKeyword.getText().toString()))
                                mAdapter.addAll(jsonBean.getExtra().getItems());
                        }
                    });
        }
    }

    @Override
    public Context getCls() {
        return this;
    }

    /**
     * Asks the hot-word path with no query parameters, once per screen creation, and turns each
     * returned string into a label. The hot container is not cleared first, so a reply is appended
     * to whatever labels are already present.
     */
    private void requestHot() {
        mHttp.get("http://api.toyshop.example:6969/toys/search/hot", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<String>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<ListBean<String>>>() {
                        });
                addHotLabel(jsonBean.getExtra().getItems());
            }
        });
    }

    /**
     * Each stored entry is decoded with Base64Util before display, the inverse of the encoding
     * addHistory applies when saving. Labels appear in stored order, oldest first, because new
     * keywords are appended at the end.
     */
    private void addHistoryLabel(String[] history) {
        for (String h : history) {
            String s = Base64Util.decodeToString(h);
            mHistoryLabelContainer.addView(makeLabel(s));
        }
    }

    private void addHotLabel(List<String> list) {
        for (final String s : list) {
            mHotLabelContainer.addView(makeLabel(s));
        }
    }

    /**
     * Builds one wrap-content, centered label with the label background. Its click opens the
     * result screen with the label's own text captured in s, leaving the search field and
     * suggestion list untouched.
     */
    private TextView makeLabel(final String s) {
        TextView textView = new TextView(this);
        textView.setText(s);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.ic_label_bg);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(new Intent(ActivityToysSearch.this,
                        ActivityToysSearchResult.class).putExtra("keyword", s));
            }
        });
        return textView;
    }

    /**
     * Removes the whole key rather than rewriting it, so getHistory then sees the default empty
     * string and returns null.
     */
    private void clearHistory() {
        PreferenceApp.remove("toys_search_history");
        mLLHistoryContainer.setVisibility(View.GONE);
    }

    /**
     * Returns null rather than an empty array when nothing is stored, so callers must check for
     * null before reading the length.
     */
    private String[] getHistory() {
        String history = (String) PreferenceApp.getParam("toys_search_history", "");
        if (!TextUtils.isEmpty(history))
            return history.split(",");
        return null;
    }
}
