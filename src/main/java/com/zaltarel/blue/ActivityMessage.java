package com.zaltarel.blue;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.adapter.MessageAdapter;
import com.stkj.xtools.Bind;

public class ActivityMessage extends BaseActivity {

    @Bind(id = R.id.rv_list)
    RecyclerView mRecyclerView;
    MessageAdapter mAdapter;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_message;
    }

    @Override
    protected void onViewDidLoad(Bundle bundle) {

        int type = getIntent().getIntExtra("type", 1);
        if (type == 1) { // 动态
            setTitle("动态");
        } else { //通知
            setTitle("通知");
        }
        mAdapter = new MessageAdapter(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public Context getCls() {
        return this;
    }
}
