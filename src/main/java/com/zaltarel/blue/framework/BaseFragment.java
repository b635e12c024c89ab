package com.zaltarel.blue.framework;

import android.view.View;

import com.stkj.xtools.BindFragment;

/**
 * Base of the app's fragments: BindFragment inflates the layout and binds the @Bind fields and
 * clicks before onViewDidLoad runs.
 */
public abstract class BaseFragment extends BindFragment {

    public abstract String getClassName();

    public View id(int id) {
        return _rootView.findViewById(id);
    }
}
