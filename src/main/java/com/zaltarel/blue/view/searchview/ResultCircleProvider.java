package com.zaltarel.blue.view.searchview;

import android.content.Context;

import com.zaltarel.blue.framework.HttpUtil;

/**
 * The circles whose names hold the words typed; empty until a search.
 */
public class ResultCircleProvider extends HotCircleProvider implements SearchView.ResultProvider {

    public ResultCircleProvider(Context context, int checkId) {
        super(context, checkId);
    }

    @Override
    protected void load(String params) {
        if (params != null) super.load(params);
    }

    @Override
    public void search(String keyword) {
        load(HttpUtil.makeUrlParams(HttpUtil.KV.make("keyword", keyword)));
    }
}
