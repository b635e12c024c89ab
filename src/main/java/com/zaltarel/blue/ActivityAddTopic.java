package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.TopicItem;
import com.zaltarel.bean.TopicLabel;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.framework.adapter.TopicAdapter;
import com.zaltarel.blue.view.AutoWrapViewGroup;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.stkj.xtools.Bind;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Chooses the topics of a new post, from the hot topics or by a typed name. Started with "labels"
 * (the topics chosen so far); "完成" returns the choice under "result".
 */
public class ActivityAddTopic extends BaseActivity {
    @Bind(id = R.id.et_topic)
    EditText mETTopic;
    @Bind(id = R.id.tv_add, onClick = "click")
    TextView mTVAdd;
    @Bind(id = R.id.view_label_container)
    AutoWrapViewGroup mLabelContainer;
    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;

    TopicAdapter mAdapter;
    ArrayList<TopicLabel> mLabels;
    VolleyUtils mHttp = new VolleyUtils();

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_add_topic;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        mLabels = (ArrayList<TopicLabel>) getIntent().getSerializableExtra("labels");
        if (mLabels == null) mLabels = new ArrayList<>();
        showLabels();
        mAdapter = new TopicAdapter();
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                TopicItem item = mAdapter.getItem(position);
                if (item != null) addLabel(item.getPost_tag_id(), item.getPost_tag_name());
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mHttp.get("http://api.app.example:6969/post/tag/hot", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<TopicItem>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<ListBean<TopicItem>>>() {
                        });
                if (jsonBean.getCode() == 0) mAdapter.addAll(jsonBean.getExtra().getItems());
            }
        });
    }

    public void click(View v) {
        String name = mETTopic.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ViewUtils.error("话题不能为空");
            return;
        }
        // a typed topic has no id yet; the post names its topics, and the server makes new ones
        addLabel(0, name);
        mETTopic.setText("");
    }

    private void addLabel(int id, String name) {
        for (TopicLabel l : mLabels) if (l.getPost_tag_name().equals(name)) return;
        TopicLabel label = new TopicLabel();
        label.setPost_tag_id(id);
        label.setPost_tag_name(name);
        mLabels.add(label);
        showLabels();
    }

    private void showLabels() {
        mLabelContainer.removeAllViews();
        for (final TopicLabel label : mLabels) {
            TextView tv = new TextView(this);
            tv.setText(label.getPost_tag_name());
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_label_delete, 0);
            tv.setBackgroundResource(R.drawable.ic_label_checked_bg);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLabels.remove(label);
                    showLabels();
                }
            });
            mLabelContainer.addView(tv);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_text_setting, menu);
        menu.findItem(R.id.action_settings).setTitle("完成");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            setResult(RESULT_OK, new Intent().putExtra("result", mLabels));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getCls() {
        return this;
    }
}
