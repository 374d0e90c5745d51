package com.evroren.lib.ui.views.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A stack of cards from an adapter: item 0 is the card on top, with the next few below it. The
 * top card is dragged or flung out to the left or right (see {@link FlingCardListener}); the
 * {@link onFlingListener} then removes its item from the adapter. The card that last left is kept
 * aside, so that an undo ({@link #getLastCardListener()}) can bring it back on top.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> implements UndoFlingCardListener.UndoFlingListener {

    /**
     * Cards laid out at once; the rest of the adapter waits.
     */
    private static final int MAX_VISIBLE = 4;

    /**
     * When a swipe leaves this many items or fewer, the listener is asked for more.
     */
    private static final int MIN_ADAPTER_STACK = 3;

    private static final float ROTATION_DEGREES = 15f;

    /**
     * The size of the card below, to the full one, while the top card has not yet moved.
     */
    private static final float NEXT_CARD_SCALE = 0.9f;

    public interface onFlingListener {

        /**
         * The top card has left: its item must be removed from the adapter.
         */
        void removeFirstObjectInAdapter();

        /**
         * An undo has brought the last card back: its item must be put back first in the adapter.
         */
        void addPreviousObjectInAdapter();

        /**
         * The item of the card that last left, or null when none can be brought back.
         */
        Object getPreviousItem();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        /**
         * A card that had left to the left is back on top after an undo.
         */
        void onLeftCardEnter(Object dataObject);

        /**
         * An undo starts bringing the last card back.
         */
        void onRightEnterStart(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        /**
         * How far the top card is dragged: -1 left border, 0 at rest, 1 right border.
         */
        void onScroll(float scrollProgressPercent);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    private Adapter mAdapter;
    private AdapterDataSetObserver mDataSetObserver;
    private onFlingListener mFlingListener;
    private OnItemClickListener mOnItemClickListener;

    private View mActiveCard;
    private View mNextCard;
    private View mPreviousCard;
    private FlingCardListener mTopCardListener;
    private UndoFlingCardListener mLastCardListener;

    private boolean mInLayout = false;
    private boolean mDataChanged = true;

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
        mAdapter = adapter;
        if (mAdapter != null && mDataSetObserver == null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mDataChanged = true;
        requestLayout();
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.mFlingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * The top card, or null when the stack is empty.
     */
    @Override
    public View getSelectedView() {
        return mActiveCard;
    }

    /**
     * The card that last left, kept for an undo, or null.
     */
    public View getPreviousCard() {
        return mPreviousCard;
    }

    /**
     * Drives the top card; null when the stack is empty.
     */
    public FlingCardListener getTopCardListener() {
        return mTopCardListener;
    }

    /**
     * Brings back the card that last left; null when there is none to bring back.
     */
    public UndoFlingCardListener getLastCardListener() {
        return mLastCardListener;
    }

    /**
     * The top card is always item 0; other positions can't be selected.
     */
    @Override
    public void setSelection(int position) {
    }

    @Override
    public void requestLayout() {
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            measureCard(getChildAt(i));
        }
    }

    private void measureCard(View child) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        int widthSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int heightSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY),
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Rebuilds the cards from the adapter after its data changed; any other layout only places the
     * cards that are there, so a drag or an undo in progress goes on.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }

        mInLayout = true;
        if (mDataChanged) {
            mDataChanged = false;
            rebuildCards();
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                layoutCard(getChildAt(i));
            }
        }
        mInLayout = false;
    }

    private void rebuildCards() {
        removeAllViewsInLayout();
        mActiveCard = null;
        mNextCard = null;
        mTopCardListener = null;
        mLastCardListener = null;

        int adapterCount = mAdapter.getCount();
        int visible = Math.min(adapterCount, MAX_VISIBLE);

        // Each card goes under the ones before it, so item 0 ends up on top.
        for (int position = 0; position < visible; position++) {
            View card = mAdapter.getView(position, null, this);
            if (card.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams params = card.getLayoutParams();
            if (!(params instanceof FrameLayout.LayoutParams)) {
                card.setLayoutParams(params == null ? generateDefaultLayoutParams() : generateLayoutParams(params));
            }
            addViewInLayout(card, 0, card.getLayoutParams(), true);
            measureCard(card);
            layoutCard(card);
            if (position == 0) {
                mActiveCard = card;
            } else if (mNextCard == null) {
                mNextCard = card;
            }
        }

        if (mActiveCard != null) {
            setTopCard(mActiveCard, mAdapter.getItem(0));
        }
        setPreviousCard();
    }

    private void setTopCard(final View card, Object item) {
        mTopCardListener = new FlingCardListener(card, item, ROTATION_DEGREES, new FlingCardListener.FlingListener() {
            @Override
            public void onCardExited() {
                if (card != mActiveCard) {
                    return;
                }
                // The card that left is kept aside for an undo; it no longer takes touches.
                card.setOnTouchListener(null);
                mPreviousCard = card;
                mActiveCard = null;
                mTopCardListener = null;
                mLastCardListener = null;
                if (mFlingListener != null) {
                    mFlingListener.removeFirstObjectInAdapter();
                }
            }

            @Override
            public void leftExit(Object dataObject) {
                if (mFlingListener != null) {
                    mFlingListener.onLeftCardExit(dataObject);
                    checkAdapterAboutToEmpty();
                }
            }

            @Override
            public void rightExit(Object dataObject) {
                if (mFlingListener != null) {
                    mFlingListener.onRightCardExit(dataObject);
                    checkAdapterAboutToEmpty();
                }
            }

            @Override
            public void onClick(Object dataObject) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(0, dataObject);
                }
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                if (card != mActiveCard) {
                    return;
                }
                // The card below grows to full size as the top one leaves.
                if (mNextCard != null) {
                    float scale = NEXT_CARD_SCALE + (1f - NEXT_CARD_SCALE) * Math.abs(scrollProgressPercent);
                    mNextCard.setScaleX(scale);
                    mNextCard.setScaleY(scale);
                }
                if (mFlingListener != null) {
                    mFlingListener.onScroll(scrollProgressPercent);
                }
            }
        });
        card.setOnTouchListener(mTopCardListener);
    }

    /**
     * Puts the card that last left back among the children, still off screen where it flew to,
     * while the listener can still bring its item back.
     */
    private void setPreviousCard() {
        Object previousItem = mFlingListener != null ? mFlingListener.getPreviousItem() : null;
        if (mPreviousCard == null || previousItem == null) {
            mPreviousCard = null;
            return;
        }
        if (mActiveCard == null) {
            return;
        }
        addViewInLayout(mPreviousCard, 0, mPreviousCard.getLayoutParams(), true);
        measureCard(mPreviousCard);
        layoutCard(mPreviousCard);
        mLastCardListener = new UndoFlingCardListener(mActiveCard, mPreviousCard, previousItem, this);
    }

    private void checkAdapterAboutToEmpty() {
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        if (count <= MIN_ADAPTER_STACK) {
            mFlingListener.onAdapterAboutToEmpty(count);
        }
    }

    private void layoutCard(View child) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();

        int gravity = lp.gravity;
        if (gravity == -1) {
            gravity = Gravity.TOP | Gravity.START;
        }
        int absoluteGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());

        int childLeft;
        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                childLeft = (getWidth() + getPaddingLeft() - getPaddingRight() - width) / 2
                        + lp.leftMargin - lp.rightMargin;
                break;
            case Gravity.RIGHT:
                childLeft = getWidth() - getPaddingRight() - width - lp.rightMargin;
                break;
            default:
                childLeft = getPaddingLeft() + lp.leftMargin;
                break;
        }

        int childTop;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                childTop = (getHeight() + getPaddingTop() - getPaddingBottom() - height) / 2
                        + lp.topMargin - lp.bottomMargin;
                break;
            case Gravity.BOTTOM:
                childTop = getHeight() - getPaddingBottom() - height - lp.bottomMargin;
                break;
            default:
                childTop = getPaddingTop() + lp.topMargin;
                break;
        }

        child.layout(childLeft, childTop, childLeft + width, childTop + height);
    }

    // -------------- Undo (UndoFlingCardListener) --------------

    @Override
    public void onRightEnterStart(Object dataObject) {
        if (mFlingListener != null) {
            mFlingListener.onRightEnterStart(dataObject);
        }
    }

    @Override
    public void onCardEntered() {
        // The card is back on top; the rebuild that follows makes a fresh card for its item.
        if (mPreviousCard != null) {
            mPreviousCard.setOnTouchListener(null);
        }
        mPreviousCard = null;
        mLastCardListener = null;
    }

    @Override
    public void rightEnter(Object dataObject) {
        if (mFlingListener != null) {
            mFlingListener.addPreviousObjectInAdapter();
            mFlingListener.onLeftCardEnter(dataObject);
        }
    }

    // -------------- Layout params --------------

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FrameLayout.LayoutParams(p);
    }

    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
        }
    }
}
