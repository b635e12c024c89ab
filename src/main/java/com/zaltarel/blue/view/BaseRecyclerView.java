/*
 * A RecyclerView that places fixed header and footer views around an adapter supplied by the
 * caller. The view holds its own inner adapter, which reports the headers, then the outer
 * adapter's items, then the footers. It gives header and footer views reserved view types at the
 * two ends of the int range. The outer adapter is only observed, and its change events are passed
 * on with positions shifted by the header count. Scroll listeners are also routed through an inner
 * listener.
 */
package com.zaltarel.blue.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BaseRecyclerView extends RecyclerView {

	/**
	 * The adapter set by the caller; while it is null, the inner adapter reports zero items.
	 */
	private Adapter<ViewHolder> mOuterAdapter;
	private OnScrollListener mOuterOnScrollListener;
	/**
	 * Every override only calls the default behaviour; per-type limits come from
	 * setRecyclerPoolSize.
	 */
	private final RecycledViewPool mRecycledViewPool = new RecycledViewPool() {

		@Override
		public void clear() {
			super.clear();
		}

		@Override
		public void setMaxRecycledViews(int viewType, int max) {
			super.setMaxRecycledViews(viewType, max);

		}

		@Override
		public ViewHolder getRecycledView(int viewType) {
			return super.getRecycledView(viewType);
		}

		@Override
		public void putRecycledView(ViewHolder scrap) {
			super.putRecycledView(scrap);
		}
	};

	public BaseRecyclerView(Context context) {
		super(context);
		init();
	}

	public BaseRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Attached once in init and never replaced; it passes events to whichever listener
	 * setOnScrollListener stored last.
	 */
	private OnScrollListener mInnerOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			if (null != mOuterOnScrollListener) {
				mOuterOnScrollListener.onScrollStateChanged(recyclerView, newState);
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (null != mOuterOnScrollListener) {
				mOuterOnScrollListener.onScrolled(recyclerView, dx, dy);
			}
		}
	};

	private void init() {
		// During construction there is no outer adapter, so the inner count is 0 and this sets
		// nothing. The limits are applied again on each onChanged.
		setRecyclerPoolSize(2);
		setRecycledViewPool(mRecycledViewPool);
		super.setAdapter(mInnerAdapter);
		super.setOnScrollListener(mInnerOnScrollListener);
	}
	
	/**
	 * Sets the limit once per position, not once per type, so with 5 items of one type the same
	 * type is set 5 times. Header and footer types each get their own entry.
	 */
	public void setRecyclerPoolSize(int count){
		int itemCount = mInnerAdapter.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			mRecycledViewPool.setMaxRecycledViews(mInnerAdapter.getItemViewType(i), count);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOuterOnScrollListener = listener;
	}

	private final ArrayList<View> mHeaderViews = new ArrayList<View>();
	private final ArrayList<View> mFooterViews = new ArrayList<View>();

	/**
	 * Duplicates are ignored, and no change is announced, so the header appears only after a full
	 * refresh such as setAdapter or an outer onChanged.
	 */
	public void addHeaderView(View v) {
		if (!mHeaderViews.contains(v)) {
			mHeaderViews.add(v);
		}
	}

	/**
	 * Returns whether the view was in the list, and triggers a full refresh either way.
	 */
	public boolean removeHeaderView(View v) {
		boolean ret = mHeaderViews.remove(v);
		mInnerAdapter.notifyDataSetChanged();
		return ret;
	}

	public void addFooterView(View v) {
		if (!mFooterViews.contains(v)) {
			mFooterViews.add(v);
		}
	}

	public boolean removeFooterView(View v) {
		boolean ret = mFooterViews.remove(v);
		mInnerAdapter.notifyDataSetChanged();
		return ret;
	}

	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}
	
	public int getFooterViewsCount() {
		return mFooterViews.size();
	}

	/**
	 * The outer adapter is observed, not attached. Its change events reach the RecyclerView
	 * through the inner adapter, shifted by the header count. Setting one shows the items it
	 * already holds, and the one it replaces is no longer observed.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		if (null != mOuterAdapter) {
			mOuterAdapter.unregisterAdapterDataObserver(mOuterAdapterDataObserver);
		}
		mOuterAdapter = adapter;
		if (null != mOuterAdapter) {
			mOuterAdapter.registerAdapterDataObserver(mOuterAdapterDataObserver);
		}
		// A full refresh is done even when the same or a null adapter is set, and it also resets
		// the pool limits for the new types.
		mOuterAdapterDataObserver.onChanged();
	}

	// outer adapter positions are shifted by the header count in the inner adapter
	private AdapterDataObserver mOuterAdapterDataObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			setRecyclerPoolSize(2);
			mInnerAdapter.notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			// With 2 headers, an outer range starting at 3 for 4 items becomes inner positions 5
			// to 8.
			mInnerAdapter.notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			mInnerAdapter.notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			mInnerAdapter.notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			// A moved block is announced one item at a time; with 1 header, moving 2 items from 0
			// to 5 sends 1→6, then 2→7.
			for (int i = 0; i < itemCount; i++) {
				mInnerAdapter.notifyItemMoved(fromPosition + mHeaderViews.size() + i, toPosition + mHeaderViews.size() + i);
			}
		}
	};

	private final Adapter<ViewHolder> mInnerAdapter = new Adapter<ViewHolder>() {

		@Override
		public int getItemViewType(int position) {
			// The header at index k gets type MIN_VALUE + k, and the footer at index k gets
			// MAX_VALUE - k. With 2 headers, 3 items and 1 footer, positions 0 and 1 map to MIN
			// and MIN+1, positions 2 to 4 use the outer types, and position 5 maps to MAX. Outer
			// view types must avoid these extremes.
			if (null != mOuterAdapter) {
				int headerCount = mHeaderViews.size();
				if (position < headerCount) {
					return Integer.MIN_VALUE + position;
				}
				position -= headerCount;
				int originalItemCount = mOuterAdapter.getItemCount();
				if (position < originalItemCount) {
					return mOuterAdapter.getItemViewType(position);
				}
				position -= originalItemCount;
				if (position < mFooterViews.size()) {
					return Integer.MAX_VALUE - position;
				}
			}
			// Reached with no outer adapter or for a position past the footers, and returns the
			// default type.
			return super.getItemViewType(position);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Reserved header and footer types are decoded first, and every other type is created
			// by the outer adapter. The result is null when there is no outer adapter and the type
			// is not reserved.
			ViewHolder ret = createInnerViewHolderByType(viewType);
			if (null == ret && null != mOuterAdapter) {
				ret = mOuterAdapter.onCreateViewHolder(parent, viewType);
			}
			return ret;

		}

		private ViewHolder createInnerViewHolderByType(int normalViewType) {
			ViewHolder ret = null;
			// Reverses the encoding, so type MIN_VALUE + 1 maps to header index 1. The strict
			// comparisons match only the types that fit the current list sizes.
			if (normalViewType < Integer.MIN_VALUE + mHeaderViews.size()) {
				int position = normalViewType - Integer.MIN_VALUE;
				View v = mHeaderViews.get(position);
				ret = new InnerHeaderFooterViewHolder(v);
			} else if (normalViewType > Integer.MAX_VALUE - mFooterViews.size()) {
				int position = Integer.MAX_VALUE - normalViewType;
				View v = mFooterViews.get(position);
				ret = new InnerHeaderFooterViewHolder(v);
			}
			return ret;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (null != mOuterAdapter) {
				// Header and footer views are shown as they are, so only outer positions are
				// bound, converted back to outer indexes.
				if (!(holder instanceof InnerHeaderFooterViewHolder) && position >= mHeaderViews.size()
				        && position < mHeaderViews.size() + mOuterAdapter.getItemCount()) {
					mOuterAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
				}
			}
		}

		@Override
		public int getItemCount() {
			if (null != mOuterAdapter) {
				return mHeaderViews.size() + mFooterViews.size() + mOuterAdapter.getItemCount();
			}
			return 0;
		}

		@Override
		public void onViewRecycled(ViewHolder holder) {
			if (null != mOuterAdapter && !(holder instanceof InnerHeaderFooterViewHolder)) {
				mOuterAdapter.onViewRecycled(holder);
			}
		}

		@Override
		public void setHasStableIds(boolean hasStableIds) {
			super.setHasStableIds(hasStableIds);
		}

		@Override
		public long getItemId(int position) {
			return null != mOuterAdapter ? mOuterAdapter.getItemId(position - mHeaderViews.size()) : super.getItemId(position);
		}

		@Override
		public void onViewAttachedToWindow(ViewHolder holder) {
			if (null != mOuterAdapter && !(holder instanceof InnerHeaderFooterViewHolder)) {
				mOuterAdapter.onViewAttachedToWindow(holder);
			}
		}

		@Override
		public void onViewDetachedFromWindow(ViewHolder holder) {
			if (null != mOuterAdapter && !(holder instanceof InnerHeaderFooterViewHolder)) {
				mOuterAdapter.onViewDetachedFromWindow(holder);
			}
		}

		@Override
		public void registerAdapterDataObserver(AdapterDataObserver observer) {
			super.registerAdapterDataObserver(observer);
		}

		@Override
		public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
			super.unregisterAdapterDataObserver(observer);
		}

	};

	/**
	 * A marker type that lets the callbacks tell header and footer holders apart from holders made
	 * by the outer adapter.
	 */
	private static class InnerHeaderFooterViewHolder extends ViewHolder {

		public InnerHeaderFooterViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public ViewHolder findViewHolderForPosition(int position) {
		// The position is given in outer-adapter terms; with 2 headers, outer position 0 looks up
		// inner position 2.
		return super.findViewHolderForPosition(position + mHeaderViews.size());

	}

	@Override
	public void smoothScrollToPosition(int position) {
		super.smoothScrollToPosition(position);
	}
}
