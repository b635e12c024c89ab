/*
 * Builds a vertical RecyclerView over a HotCircleAdapter and fills it from one GET of the circle
 * list, parsed with fastjson into a JsonResult holding a ListBean of Circle. getView creates the
 * list, passes taps back to the SearchView listener with the tapped item, then calls load with no
 * parameters. load replaces the adapter's items only when the answer's code is 0. A subclass can
 * change which requests load sends by overriding load.
 */
package com.zaltarel.blue.view.searchview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.Circle;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.blue.framework.adapter.HotCircleAdapter;
import com.zaltarel.blue.framework.adapter.RecyclerAdapter;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;

import org.json.JSONObject;

/**
 * The circles offered before anything is typed: all of them, those with most posts first. The
 * circle of the check id is marked.
 */
public class HotCircleProvider implements SearchView.Provider {
    protected Context mContext;
    protected HotCircleAdapter mAdapter;
    /**
     * One client per provider; all requests go through the queue that VolleyUtils keeps in a
     * static field.
     */
    VolleyUtils mHttp = new VolleyUtils();

    public HotCircleProvider(Context context, int checkId) {
        mContext = context;
        mAdapter = new HotCircleAdapter(context, checkId);
    }

    @Override
    public View getView(ViewGroup parent, final SearchView.OnItemClickListener listener) {
        RecyclerView rv = new RecyclerView(mContext);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                listener.onItemClick(mAdapter.getItem(position));
            }
        });
        // With null params the GET goes to the bare address, because VolleyUtils adds a query
        // string only for non-empty params.
        load(null);
        return rv;
    }

    /** Shows the circles the server lists for these query parameters. */
    protected void load(String params) {
        mHttp.get("http://api.app.example:6969/circle", params, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<Circle>> jsonBean = JSON.parseObject(result.toString(),
                        new TypeReference<JsonResult<ListBean<Circle>>>() {
                        });
                // Any other code leaves the items on screen as they were. Calling clear before
                // addAll keeps a reload from appending duplicates.
                if (jsonBean.getCode() == 0) {
                    mAdapter.clear();
                    mAdapter.addAll(jsonBean.getExtra().getItems());
                }
            }
        });
    }
}
