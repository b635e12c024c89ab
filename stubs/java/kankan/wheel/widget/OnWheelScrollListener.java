// Stand-in for the kankan wheel library's OnWheelScrollListener (not served by any registry): told when a drag starts and ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
