package com.zaltarel.blue.framework;

import android.content.Context;

/**
 * A BaseActivity (layout, toolbar, @Bind) whose subclasses need not name their context.
 */
public abstract class ToolbarActivity extends BaseActivity {

    @Override
    public Context getCls() {
        return this;
    }
}
