/*
 * Lets a GridView show full-width header rows above the items of a caller's adapter and footer
 * rows below them. Each added view is put into a container that is as wide as the grid's inner
 * width. Once any header or footer exists, setAdapter wraps the caller's adapter in
 * HeaderFooterGridAdapter. The wrapper lays out headers, items and footers as whole rows of
 * numColumns positions. The first cell of a header or footer row returns the container, while the
 * rest of that row and the gap after the last item are PlaceholderViews that draw nothing. The
 * column count that drives this mapping is refreshed after each measure, and adding or removing a
 * fixed view either refreshes the wrapper or calls setAdapter again with the kept original
 * adapter.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A {@link GridView} that supports adding header and footer rows, like a ListView.
 * Each header or footer takes a whole row; the rest of its row is filled with invisible placeholders.
 */
public class HeaderFooterGridView extends GridView {

    /**
     * Fixed views are kept in the order they were added: a header's index is its row from the top,
     * and a footer's index is its row after the last item row.
     */
    private final ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<>();
    private final ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<>();
    /**
     * The adapter the caller last passed in, kept unwrapped so the grid can be wrapped or
     * unwrapped again when fixed views change.
     */
    private ListAdapter mOriginalAdapter;

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The header goes below any headers already added; data is what the wrapper's getItem gives
     * for the header's first cell, and isSelectable is what isEnabled reports for it.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        mHeaderViewInfos.add(createInfo(v, data, isSelectable));
        onFixedViewsChanged();
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        mFooterViewInfos.add(createInfo(v, data, isSelectable));
        onFixedViewsChanged();
    }

    /**
     * Returns false when v was never added as a header; the adapter is refreshed either way.
     */
    public boolean removeHeaderView(View v) {
        boolean removed = removeFixedView(v, mHeaderViewInfos);
        onFixedViewsChanged();
        return removed;
    }

    public boolean removeFooterView(View v) {
        boolean removed = removeFixedView(v, mFooterViewInfos);
        onFixedViewsChanged();
        return removed;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOriginalAdapter = adapter;
        // Wrapping happens only when a fixed view exists, so a plain grid keeps the caller's
        // adapter itself, and a null adapter is passed straight through.
        if (adapter != null && (!mHeaderViewInfos.isEmpty() || !mFooterViewInfos.isEmpty())) {
            HeaderFooterGridAdapter wrapper = new HeaderFooterGridAdapter(adapter);
            // This count may be corrected by onMeasure, which notifies observers if it changed.
            wrapper.setNumColumns(getNumColumnsCompat());
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The column count is only known after the grid has measured itself, so it is passed on
        // afterwards; a change relays out the rows with the new mapping.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderFooterGridAdapter) {
            ((HeaderFooterGridAdapter) adapter).setNumColumns(getNumColumnsCompat());
        }
    }

    private int getNumColumnsCompat() {
        // Any count below 1 is raised to 1, so the wrapper's row arithmetic never divides by zero.
        return Math.max(1, getNumColumns());
    }

    private FixedViewInfo createInfo(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        // A view can have only one parent, so v is detached from its former one before addView.
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        container.addView(v);
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        return info;
    }

    /**
     * Matches by identity, removes only the first match and detaches v from its container; the
     * list is untouched when v is not found.
     */
    private static boolean removeFixedView(View v, ArrayList<FixedViewInfo> where) {
        for (int i = 0; i < where.size(); i++) {
            FixedViewInfo info = where.get(i);
            if (info.view == v) {
                info.viewContainer.removeView(v);
                where.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Re-wraps the adapter when fixed views appear or disappear, or tells the wrapper to refresh.
     */
    private void onFixedViewsChanged() {
        // While a fixed view remains, the existing wrapper is only notified. Otherwise setAdapter
        // decides again from the original adapter, wrapping it on the first fixed view and
        // unwrapping it after the last is removed. With no adapter set, nothing happens.
        ListAdapter adapter = getAdapter();
        boolean hasFixedViews = !mHeaderViewInfos.isEmpty() || !mFooterViewInfos.isEmpty();
        if (adapter instanceof HeaderFooterGridAdapter && hasFixedViews) {
            ((HeaderFooterGridAdapter) adapter).notifyDataSetChanged();
        } else if (mOriginalAdapter != null) {
            setAdapter(mOriginalAdapter);
        }
    }

    /**
     * One header or footer: the caller's view, the full-width container the grid shows, and the
     * values the wrapper reports for its cell.
     */
    private static class FixedViewInfo {
        View view;
        ViewGroup viewContainer;
        Object data;
        boolean isSelectable;
    }

    /**
     * Container of a header or footer: as wide as the grid, not a single column.
     */
    private class FullWidthFixedViewLayout extends FrameLayout {

        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With a measured width of 1080 and padding of 16 on each side, the container is
            // forced to exactly 1048 instead of one column's width; before the grid is measured
            // the value is not positive and the given spec is kept.
            int targetWidth = HeaderFooterGridView.this.getMeasuredWidth()
                    - HeaderFooterGridView.this.getPaddingLeft()
                    - HeaderFooterGridView.this.getPaddingRight();
            if (targetWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Empty cell as high as the cell before it in its row (the grid takes a row's height from its last cell).
     */
    private static class PlaceholderView extends View {

        PlaceholderView(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the measured height of the parent's previous child, for example the header
            // container at index 0 when this placeholder is at index 1; further placeholders in
            // the row copy the one before them. A placeholder at index 0 gets height 0.
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderFooterGridAdapter implements ListAdapter {

        private final ListAdapter mAdapter;
        private final DataSetObservable mDataSetObservable = new DataSetObservable();
        /**
         * Every header row, footer row and the item block use whole rows of this many positions.
         */
        private int mNumColumns = 1;

        HeaderFooterGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        void setNumColumns(int numColumns) {
            // Only a real change notifies observers, so the call on every measure does not notify
            // each time.
            if (numColumns != mNumColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        private int getHeadersPositions() {
            // For example, two headers in a 3-column grid take 6 positions.
            return mHeaderViewInfos.size() * mNumColumns;
        }

        /** Adapter items plus the placeholders completing their last row. */
        private int getAdapterPositions() {
            int count = mAdapter.getCount();
            // Rounds the item count up to whole rows: 7 items in 3 columns give (7 + 2) / 3 * 3 =
            // 9 positions, two of them placeholders; 0 items give 0.
            return (count + mNumColumns - 1) / mNumColumns * mNumColumns;
        }

        /** The header or footer at this position, null for other positions. */
        private FixedViewInfo getFixedViewInfo(int position) {
            int headers = getHeadersPositions();
            if (position < headers) {
                // Every cell of a header row maps to that row's header; with 3 columns, positions
                // 3 to 5 give header 1.
                return mHeaderViewInfos.get(position / mNumColumns);
            }
            // Counts from 0 into the footer rows; a negative value means an item or an item-row
            // placeholder.
            int footerPosition = position - headers - getAdapterPositions();
            if (footerPosition >= 0) {
                return mFooterViewInfos.get(footerPosition / mNumColumns);
            }
            return null;
        }

        /** Position in the wrapped adapter, or -1 for headers, footers and placeholders. */
        private int getAdapterPosition(int position) {
            int adjusted = position - getHeadersPositions();
            // Placeholders after the last item fall beyond the wrapped adapter's count and get -1.
            return adjusted >= 0 && adjusted < mAdapter.getCount() ? adjusted : -1;
        }

        private boolean isFixedViewCell(int position) {
            int headers = getHeadersPositions();
            if (position < headers) {
                // Only the first cell of a fixed row shows the container, and the other cells of
                // that row are placeholders.
                return position % mNumColumns == 0;
            }
            int footerPosition = position - headers - getAdapterPositions();
            return footerPosition >= 0 && footerPosition % mNumColumns == 0;
        }

        @Override
        public int getCount() {
            // With 2 columns, 1 header, 3 items and 1 footer this gives 2 + 4 + 2 = 8 positions:
            // header, placeholder, three items, placeholder, footer, placeholder.
            return getHeadersPositions() + getAdapterPositions() + mFooterViewInfos.size() * mNumColumns;
        }

        @Override
        public Object getItem(int position) {
            int adapterPosition = getAdapterPosition(position);
            if (adapterPosition >= 0) {
                return mAdapter.getItem(adapterPosition);
            }
            FixedViewInfo info = getFixedViewInfo(position);
            return info != null && isFixedViewCell(position) ? info.data : null;
        }

        @Override
        public long getItemId(int position) {
            int adapterPosition = getAdapterPosition(position);
            return adapterPosition >= 0 ? mAdapter.getItemId(adapterPosition) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int adapterPosition = getAdapterPosition(position);
            if (adapterPosition >= 0) {
                return mAdapter.getView(adapterPosition, convertView, parent);
            }
            if (isFixedViewCell(position)) {
                // The same container is returned whatever convertView is, because the fixed view
                // lives inside it.
                return getFixedViewInfo(position).viewContainer;
            }
            // A recycled placeholder is reused, and any other convertView is ignored.
            return convertView instanceof PlaceholderView ? convertView : new PlaceholderView(parent.getContext());
        }

        @Override
        public int getItemViewType(int position) {
            int adapterPosition = getAdapterPosition(position);
            if (adapterPosition >= 0) {
                return mAdapter.getItemViewType(adapterPosition);
            }
            // Fixed cells use AdapterView's header-or-footer type, which the grid does not
            // recycle. Placeholders use the one extra type after the wrapped adapter's own types,
            // which getViewTypeCount accounts for.
            return isFixedViewCell(position) ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getViewTypeCount();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Placeholders are always disabled, so the grid has to ask isEnabled for each
            // position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int adapterPosition = getAdapterPosition(position);
            if (adapterPosition >= 0) {
                return mAdapter.isEnabled(adapterPosition);
            }
            return isFixedViewCell(position) && getFixedViewInfo(position).isSelectable;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering on both adapters lets changes in the caller's data, and changes to fixed
            // views or columns, all reach the grid.
            mDataSetObservable.registerObserver(observer);
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
