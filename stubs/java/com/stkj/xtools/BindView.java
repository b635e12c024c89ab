// Stand-in for the xtools library's BindView (not served by any registry): a FrameLayout that inflates its layout and binds @Bind fields and clicks.
package com.stkj.xtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BindView extends FrameLayout {

    public BindView(Context context) {
        this(context, null);
    }

    public BindView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, onLoadViewResource(), this);
        ViewBinder<BindView> binder = new ViewBinder<>(new IBind<BindView>() {
            @Override
            public BindView getClassOwner() {
                return BindView.this;
            }

            @Override
            public View id(int id) {
                return findViewById(id);
            }
        });
        binder.initViews();
        binder.bindClicks();
        onViewDidLoad();
    }

    public abstract int onLoadViewResource();

    public abstract void onViewDidLoad();
}
