/*
 * Pauses the image loader while a RecyclerView is dragged or settling, depending on two flags, and
 * resumes it whenever scrolling stops. When scrolling stops it also reads positions from the
 * linear layout manager to fire the paging and back-to-top hooks. onScrolled records the direction
 * of the latest scroll delta in isSlidingToLast, and onScrollStateChanged reads that flag on idle,
 * so the flag reflects the last onScrolled before the stop. Both callbacks are also passed to an
 * optional external listener. Subclasses must implement onLoadMore, while the other hooks do
 * nothing by default.
 */
package com.zaltarel.blue.framework.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 监听rv的滚动状态，当正在滚动的时候，停止加载图片 当滚动到底部并是上滑的情况下，加载下一页 需要配合LinearLayoutManager使用
 */
public abstract class RecyclerPauseOnScrollListener extends RecyclerView.OnScrollListener {

	private ImageLoader imageLoader;

	private final boolean pauseOnScroll;
	private final boolean pauseOnSettling;
	private final RecyclerView.OnScrollListener externalListener;

	private LinearLayoutManager manager;

	/**
	 * Position threshold for the back-to-top hooks; it stays zero unless the constructor taking it
	 * is used, and zero turns those hooks off.
	 */
	private int mBackTopCount;

	/**
	 * True when the latest onScrolled delta was positive on either axis, which means toward the
	 * end of the list.
	 */
	boolean isSlidingToLast = false;

	/**
	 * Constructor
	 * 
	 * @param imageLoader
	 *            {@link ImageLoader} instance for controlling
	 * @param pauseOnScroll
	 *            Whether {@link ImageLoader#pause() pause} ImageLoader during
	 *            touch scrolling
	 * @param pauseOnFling
	 *            Whether {@link ImageLoader#pause() pause} ImageLoader during
	 *            fling
	 * @param customListener
	 *            Your custom {@link RecyclerView.OnScrollListener} for
	 *            RecyclerView (optional)
	 */
	public RecyclerPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
	        LinearLayoutManager linearLayoutManager, RecyclerView.OnScrollListener customListener) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnSettling = pauseOnFling;
		this.manager = linearLayoutManager;
		externalListener = customListener;
	}

	public RecyclerPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
	        LinearLayoutManager linearLayoutManager, int backTopCount) {
		// The cast is needed because two five-argument constructors differ only in the last
		// parameter type, so a bare null would be ambiguous.
		this(imageLoader, pauseOnScroll, pauseOnFling, linearLayoutManager, (RecyclerView.OnScrollListener) null);
		this.mBackTopCount = backTopCount;
	}

	public RecyclerPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
	        LinearLayoutManager linearLayoutManager) {
		this(imageLoader, pauseOnScroll, pauseOnFling, linearLayoutManager, (RecyclerView.OnScrollListener) null);
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
		switch (scrollState) {
		case RecyclerView.SCROLL_STATE_IDLE:
			// Resumes on every idle state, whether or not either pause flag was set.
			imageLoader.resume();
			if (null != manager) {
				int lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
				int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
				int itemCount = manager.getItemCount();
				// Fires only when the last item is fully visible and the last scroll moved toward
				// the end; for example, with 20 items, position 19 must be completely visible
				// after a downward scroll.
				if (lastCompletelyVisibleItemPosition == (itemCount - 1) && isSlidingToLast) {// 最显示的item是到最后一个
					onLoadMore();
				}
				// Uses the first partly visible item, so the top item only has to peek in after an
				// upward scroll.
				if (firstVisibleItemPosition == 0 && !isSlidingToLast) {// 第一个显示的item是到第一个
					onTopLoadMore();
				}
				if (mBackTopCount > 0) {
					// With a threshold of 10, stopping after a downward scroll with position 11
					// fully visible shows the button, and stopping after an upward scroll at
					// position 9 hides it. Position exactly 10 triggers neither hook.
					if (isSlidingToLast && lastCompletelyVisibleItemPosition > mBackTopCount) {
						onShowBackTop();
					}
					if (lastCompletelyVisibleItemPosition < mBackTopCount && !isSlidingToLast) {
						onHideBackTop();
					}
				}
			}
			break;
		case RecyclerView.SCROLL_STATE_DRAGGING:
			if (pauseOnScroll) {
				imageLoader.pause();
			}
			break;
		case RecyclerView.SCROLL_STATE_SETTLING:
			if (pauseOnSettling) {
				imageLoader.pause();
			}
			break;
		}
		// The external listener is called after this class has done its own handling for the same
		// state.
		if (externalListener != null) {
			externalListener.onScrollStateChanged(recyclerView, scrollState);
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		if (externalListener != null) {
			externalListener.onScrolled(recyclerView, dx, dy);
		}
		// Zero deltas on both axes count as not sliding to the end. Mixed signs such as dx 5 and
		// dy -5 count as sliding to the end.
		if (dx > 0 || dy > 0) {
			isSlidingToLast = true;
		} else {
			isSlidingToLast = false;
		}
	}

	public abstract void onLoadMore();

	public void onTopLoadMore() {
	}

	public void onShowBackTop() {
	}

	public void onHideBackTop() {
	}
}
