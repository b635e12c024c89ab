// Stand-in for the kankan wheel library's OnWheelChangedListener (not served by any registry): told when the current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
