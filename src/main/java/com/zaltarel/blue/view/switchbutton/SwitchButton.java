/*
 * A SwitchCompat under the app's own type name, with the two-argument view constructor used when
 * inflating from layout XML.
 */
package com.zaltarel.blue.view.switchbutton;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The app's on/off switch (settings screens).
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
