package com.zaltarel.blue;

import com.zaltarel.blue.framework.BaseFragment;

/**
 * A pager page that loads its data only once it is shown: lazyLoad runs whenever the page becomes
 * visible, and the subclass decides whether anything is left to load.
 */
public abstract class LazyLoadFragment extends BaseFragment {

    protected boolean mIsVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
