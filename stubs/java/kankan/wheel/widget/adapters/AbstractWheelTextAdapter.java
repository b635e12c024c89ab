// Stand-in for the kankan wheel library's AbstractWheelTextAdapter (not served by any registry): items of a wheel shown as text.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    private final Context mContext;

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** A centred one-line TextView showing the item's text. */
    public TextView getItem(int index) {
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18);
        tv.setSingleLine();
        tv.setText(getItemText(index));
        return tv;
    }
}
