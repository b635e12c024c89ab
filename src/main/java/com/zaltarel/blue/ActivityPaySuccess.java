/*
 * Confirms a finished payment and offers two ways on: the order detail page for the order id
 * passed in, or the main screen. The toolbar back arrow and the home button both set
 * ActivityMain.POSITION to 2 before starting the main screen. Every route finishes this activity
 * so it does not stay on the back stack.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltarel.blue.framework.BaseActivity;
import com.stkj.xtools.Bind;

public class ActivityPaySuccess extends BaseActivity {

    @Bind(id = R.id.tv_to_order, onClick = "click")
    TextView mTVToOrder;

    @Bind(id = R.id.tv_to_index, onClick = "click")
    TextView mTVToIndex;

    private long order_id;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_pay_success;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        // Defaults to 0 when the extra is absent, and is passed unchanged to the order detail
        // page.
        order_id = getIntent().getLongExtra("order_id", 0);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.POSITION = 2;
                start(new Intent(ActivityPaySuccess.this, ActivityMain.class));
                finish();
            }
        });
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_to_order:
                start(new Intent(this, ActivityMyOrderDetail.class)
                        .putExtra("order_id", order_id));
                finish();
                break;
            case R.id.tv_to_index:
                ActivityMain.POSITION = 2;
                start(new Intent(this, ActivityMain.class));
                finish();
                break;
        }
    }

    @Override
    public Context getCls() {
        return this;
    }
}
