/*
 * Extends the footer-loading list so a row can be dragged left to reveal a strip of menu buttons.
 * setAdapter wraps the caller's adapter in MenuAdapter, which puts each row view inside a SwipeRow
 * together with buttons built from the SwipeMenuCreator. onInterceptTouchEvent and onTouchEvent
 * share a per-gesture state that checkSwipe settles once as swipe or scroll. mOpenRow is shared by
 * the touch code, smoothTo and getView; smoothTo closes the previously open row before opening
 * another.
 */
package com.qualelia.carneeds.widget.listview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 左滑显示菜单的ListView
 */
public class SwipeMenuListView extends ListViewFooterLoading {
    /**
     * NONE means the direction is still undecided after ACTION_DOWN, SWIPE means horizontal moves
     * scroll the touched row, SCROLL leaves the gesture to ListView, and BLOCK marks a gesture
     * that only closed an open menu.
     */
    private static final int STATE_NONE = 0, STATE_SWIPE = 1, STATE_SCROLL = 2, STATE_BLOCK = 3;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    // 按下的行 / 已打开菜单的行
    private SwipeRow mTouchRow, mOpenRow;
    /**
     * Where the finger went down and the row's scrollX at that moment, so dragging an already open
     * row starts from its menu width instead of 0.
     */
    private float mDownX, mDownY;
    private int mStartScroll, mState;
    /**
     * Movement within this many pixels does not decide the gesture's direction.
     */
    private int mTouchSlop;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through as null, so the list can still be cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * 打开第position行的菜单
     */
    public void smoothOpenMenu(int position) {
        // position counts the caller's items, so headers are added back and the first visible
        // position subtracted: with 1 header, position 3 and first visible 2, child 2 is used. A
        // row that is off screen gives null and nothing opens.
        View view = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (view instanceof SwipeRow) {
            smoothTo((SwipeRow) view, true);
        }
    }

    /**
     * Animates scrollX over 200 ms to the menu width or to 0. mOpenRow is updated at once, not
     * when the animation ends; the recursive close finds mOpenRow equal to that row and clears it
     * before the new row is recorded.
     */
    private void smoothTo(SwipeRow row, boolean open) {
        if (open && mOpenRow != null && mOpenRow != row) {
            smoothTo(mOpenRow, false);
        }
        ObjectAnimator.ofInt(row, "scrollX", open ? row.getMenuWidth() : 0).setDuration(200).start();
        if (open) {
            mOpenRow = row;
        } else if (mOpenRow == row) {
            mOpenRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mState = STATE_NONE;
            // pointToPosition gives a list position; headers and the footer are not SwipeRows, so
            // a touch on them leaves mTouchRow null and disables swiping.
            int position = pointToPosition((int) mDownX, (int) mDownY);
            View view = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            mTouchRow = view instanceof SwipeRow ? (SwipeRow) view : null;
            mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
            // 有打开的菜单时，点在菜单外只关闭菜单
            if (mOpenRow != null && (mTouchRow != mOpenRow || mDownX < mOpenRow.getRight() - mOpenRow.getScrollX())) {
                smoothTo(mOpenRow, false);
                mState = STATE_BLOCK;
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // Up to and including ACTION_UP, the gesture that closed a menu causes no item click or
        // scroll.
        if (mState == STATE_BLOCK) {
            return true;
        }
        // When events reach here without interception, a swipe is first decided on this path; a
        // cancelled copy makes ListView drop its pressed state and pending click or long press.
        // The NONE check limits this to the first swiping move.
        if (action == MotionEvent.ACTION_MOVE && mState == STATE_NONE && checkSwipe(ev)) {
            // 取消ListView自己的点击和滚动
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mState != STATE_SWIPE) {
            return super.onTouchEvent(ev);
        }
        int menuWidth = mTouchRow.getMenuWidth();
        if (action == MotionEvent.ACTION_MOVE) {
            // A leftward drag opens: from scroll 0, down at 800 and now at 650 gives 150. The
            // clamp keeps 0..menuWidth, so an open 300 px menu dragged 400 px right stops at 0.
            int x = mStartScroll - (int) (ev.getX() - mDownX);
            mTouchRow.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
        } else if (end) {
            // Snaps open only if more than half is revealed: with a 300 px menu, 151 opens and 150
            // closes.
            smoothTo(mTouchRow, mTouchRow.getScrollX() > menuWidth / 2);
        }
        return true;
    }

    // 判断是否为横向滑动
    private boolean checkSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
        // Decided only from NONE, once per gesture. A swipe needs a row with a non-empty menu and
        // dx beyond the slop and greater than dy; otherwise dy beyond the slop means scroll. With
        // slop 16, dx 20 and dy 5 swipes, dx 20 and dy 25 scrolls, and dx 10 and dy 10 stays
        // undecided.
        if (mState == STATE_NONE && mTouchRow != null && mTouchRow.getMenuWidth() > 0
                && dx > mTouchSlop && dx > dy) {
            mState = STATE_SWIPE;
            // Keeps ancestors from taking the rest of the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (mState == STATE_NONE && dy > mTouchSlop) {
            mState = STATE_SCROLL;
        }
        return mState == STATE_SWIPE;
    }

    /**
     * 一行: 原来的条目 + 右边的菜单
     */
    private class SwipeRow extends ViewGroup {
        /**
         * Position in the caller's adapter, rewritten on every getView and read when a button is
         * clicked, so a recycled row reports its current item.
         */
        private int mPosition;
        /**
         * Null until createMenu runs; it runs once per SwipeRow and the menu is kept across
         * recycling.
         */
        private SwipeMenu mMenu;
        private LinearLayout mMenuLayout;

        /**
         * Child 0 is always the content and child 1 the menu strip; measuring, layout and getView
         * depend on that order.
         */
        SwipeRow(View content) {
            super(content.getContext());
            addView(content);
            mMenuLayout = new LinearLayout(getContext());
            addView(mMenuLayout);
        }

        // 用SwipeMenuCreator生成菜单按钮
        void createMenu() {
            mMenu = new SwipeMenu(getContext());
            mMenuCreator.create(mMenu);
            for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
                SwipeMenuItem item = mMenu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackgroundDrawable(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No listener, or a listener returning false, closes the row; returning
                        // true keeps the menu open.
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
                            smoothTo(SwipeRow.this, false);
                        }
                    }
                });
                mMenuLayout.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Measured width, so it is 0 before the first measure and for an empty menu, and 0 keeps
         * checkSwipe from starting a swipe.
         */
        int getMenuWidth() {
            return mMenuLayout.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            View content = getChildAt(0);
            LayoutParams lp = content.getLayoutParams();
            // The content is forced to the row's full width, while its height follows its own
            // layout params against the list's spec, defaulting to wrap content.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = content.getMeasuredHeight();
            // The strip takes the sum of its button widths and exactly the content's height, so
            // every button fills the row's height.
            mMenuLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l, height = b - t;
            getChildAt(0).layout(0, 0, width, height);
            // The strip sits just past the right edge and comes into view only as scrollX grows.
            mMenuLayout.layout(width, 0, width + mMenuLayout.getMeasuredWidth(), height);
        }
    }

    /**
     * 把每一行包进SwipeRow的适配器
     */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Forwards changes in the caller's adapter, so the ListView refreshes when the caller
            // notifies.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            // Only a SwipeRow is reused, and its old content is handed to the caller's adapter as
            // the convertView.
            View content = mAdapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            // If the caller's adapter returns a different view, a new row is built around it,
            // since child 0 must be the content.
            if (row == null || row.getChildAt(0) != content) {
                row = new SwipeRow(content);
            }
            // Rows built before a creator was set get their menu on their next getView.
            if (row.mMenu == null && mMenuCreator != null) {
                row.createMenu();
            }
            row.mPosition = position;
            // 复用的行先关闭菜单
            row.scrollTo(0, 0);
            // The jump to 0 has no animation, so a reused row that was the open one no longer
            // counts as open.
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            return row;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passing view types through keeps recycling within one type, so the content handed
            // back as convertView is of the kind the caller's adapter expects.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * position is in the caller's adapter and index is the item's order in the menu; return
         * true to keep the menu open.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
