// Stand-in for the xtools library's BindFragment (not served by any registry): a support Fragment that inflates its layout and binds @Bind fields and clicks.
package com.stkj.xtools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BindFragment extends Fragment {
    protected View _rootView;

    protected abstract int onLoadViewResource();

    protected void onViewDidLoad(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(onLoadViewResource(), container, false);
        ViewBinder<BindFragment> binder = new ViewBinder<>(new IBind<BindFragment>() {
            @Override
            public BindFragment getClassOwner() {
                return BindFragment.this;
            }

            @Override
            public View id(int id) {
                return _rootView.findViewById(id);
            }
        });
        binder.initViews();
        binder.bindClicks();
        onViewDidLoad(savedInstanceState);
        return _rootView;
    }
}
