/*
 * getItemOffsets makes room before each section's first item by the header's height (width when
 * horizontal), and onDrawOver paints headers over the children after they are drawn. A header is
 * drawn for every child that starts a section and for the first attached child; that one is held
 * at the padding edge and pushed back when the next section's header would overlap it. Header
 * views are never attached to the RecyclerView: getHeaderView measures and lays them out by hand
 * and caches them, and both callbacks go through it. Orientation is asked of a
 * LinearLayoutOrientationProvider on each call.
 */
package com.torreren.volunteer.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torreren.volunteer.adapter.StickyRecyclerHeadersAdapter;
import com.torreren.volunteer.utils.LinearLayoutOrientationProvider;
import com.torreren.volunteer.utils.OrientationProvider;

/**
 * Draws a header before the first item of each section (items with the same header id form a
 * section; a negative id means no header) and keeps the header of the first visible section
 * stuck at the top (left in a horizontal list) until the next section's header pushes it out.
 * Header views are built from the adapter once per header id; invalidateHeaders() drops them
 * after the data changed.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter<?> adapter;
    private final OrientationProvider orientationProvider = new LinearLayoutOrientationProvider();
    /**
     * Keyed by header id, so all items of a section share one view, bound with the position that
     * first asked for it.
     */
    private final LongSparseArray<View> headerViews = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // NO_POSITION means the child has no adapter position, so it gets no offset.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !hasNewHeader(position)) {
            return;
        }
        View header = getHeaderView(parent, position);
        if (isVertical(parent)) {
            // The gap equals the cached header's measured height; onDrawOver draws the header into
            // it.
            outRect.top = header.getHeight();
        } else {
            outRect.left = header.getWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        int childCount = parent.getChildCount();
        if (childCount == 0 || adapter.getItemCount() == 0) {
            return;
        }
        boolean vertical = isVertical(parent);
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Out-of-range positions are skipped before getHeaderId is asked about them.
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()
                    || adapter.getHeaderId(position) < 0) {
                continue;
            }
            // The first attached child always gets a header, even in mid-section: that is the
            // stuck one. Other children get one only when they start a section.
            boolean sticky = i == 0;
            if (!sticky && !hasNewHeader(position)) {
                continue;
            }
            View header = getHeaderView(parent, position);
            Rect bounds = vertical
                    ? verticalBounds(parent, header, child, sticky, i)
                    : horizontalBounds(parent, header, child, sticky, i);
            canvas.save();
            // Clip to the header's bounds, then move the origin there, because the header was laid
            // out at 0,0 and draws in its own coordinates.
            canvas.clipRect(bounds);
            canvas.translate(bounds.left, bounds.top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private Rect verticalBounds(RecyclerView parent, View header, View child, boolean sticky, int index) {
        int left = child.getLeft();
        // Normal place: right above the child, inside the gap made by getItemOffsets.
        int top = child.getTop() - header.getHeight();
        if (sticky) {
            // Sticky header: never above the top padding, so it stays at the top while its section
            // scrolls up.
            top = Math.max(top, parent.getPaddingTop());
            View next = nextSectionChild(parent, index);
            if (next != null) {
                int nextHeaderTop = next.getTop() - getHeaderView(parent, parent.getChildAdapterPosition(next)).getHeight();
                // Push-out: if the next section's header starts inside this one, this one moves up
                // to end where the next begins. Example: height 40, padding 0 and next header top
                // at 25 give top -15, so only the lower 25 px show.
                if (nextHeaderTop < top + header.getHeight()) {
                    top = nextHeaderTop - header.getHeight();
                }
            }
        }
        return new Rect(left, top, left + header.getWidth(), top + header.getHeight());
    }

    private Rect horizontalBounds(RecyclerView parent, View header, View child, boolean sticky, int index) {
        int top = child.getTop();
        int left = child.getLeft() - header.getWidth();
        if (sticky) {
            // The same clamp and push-out as verticalBounds, along x.
            left = Math.max(left, parent.getPaddingLeft());
            View next = nextSectionChild(parent, index);
            if (next != null) {
                int nextHeaderLeft = next.getLeft() - getHeaderView(parent, parent.getChildAdapterPosition(next)).getWidth();
                if (nextHeaderLeft < left + header.getWidth()) {
                    left = nextHeaderLeft - header.getWidth();
                }
            }
        }
        return new Rect(left, top, left + header.getWidth(), top + header.getHeight());
    }

    /**
     * The first child after the given one that starts a new section, or null.
     */
    private View nextSectionChild(RecyclerView parent, int index) {
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Same guards as onDrawOver before the adapter is asked about the position.
            if (position != RecyclerView.NO_POSITION && position < adapter.getItemCount()
                    && hasNewHeader(position)) {
                return child;
            }
        }
        return null;
    }

    private boolean hasNewHeader(int position) {
        long headerId = adapter.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        // Example: ids 1, 1, 2 at positions 0, 1, 2 give new headers at 0 and 2 only; position 0
        // has one whenever its id is not negative.
        return position == 0 || headerId != adapter.getHeaderId(position - 1);
    }

    private boolean isVertical(RecyclerView parent) {
        return orientationProvider.getOrientation(parent) == LinearLayoutManager.VERTICAL;
    }

    /**
     * The measured and laid-out header view of the section the position belongs to.
     */
    private View getHeaderView(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        View header = headerViews.get(headerId);
        if (header == null) {
            header = createHeaderView(adapter, parent, position);
            // getChildMeasureSpec below reads the header's layout width and height, so
            // wrap-content params are supplied when the holder's view has none.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec;
            int heightSpec;
            // Along the cross axis the list's size is exact; along the scroll axis it is
            // unspecified, so the header takes its own size there.
            if (isVertical(parent)) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }
            // Subtracts the list's padding and combines the result with the header's own width or
            // height setting, as a parent does for a child.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            // Laid out at the origin; onDrawOver translates the canvas to place it.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // Cached under its id, so later requests for the same section reuse this view until
            // invalidateHeaders.
            headerViews.put(headerId, header);
        }
        return header;
    }

    private static <VH extends RecyclerView.ViewHolder> View createHeaderView(
            StickyRecyclerHeadersAdapter<VH> adapter, RecyclerView parent, int position) {
        // The type parameter ties the holder from onCreateHeaderViewHolder to the one
        // onBindHeaderViewHolder takes, which the wildcard field alone can't.
        VH holder = adapter.onCreateHeaderViewHolder(parent);
        adapter.onBindHeaderViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Drops the cached header views so they are built again from the adapter's current data.
     */
    public void invalidateHeaders() {
        headerViews.clear();
    }
}
