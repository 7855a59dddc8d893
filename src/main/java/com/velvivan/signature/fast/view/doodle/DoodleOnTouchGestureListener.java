/*
 * Turns GestureDetector callbacks into doodle edits, keeping the selected item, the stroke in
 * progress and the drag mode between events. Outside edit mode, the first scroll creates a
 * DoodlePath and later scrolls extend it, while a single tap adds a finished one-point path.
 * GestureDetector has no up callback, so the owner must call onUpOrCancel to finish a stroke. In
 * edit mode, onDown picks scaling (the touch is on the selected item's scale button) or moving
 * (the touch is inside the item). onSingleTapUp handles delete, select, deselect and create
 * through ISelectionListener. Screen points go through toX and toY first.
 */
package com.velvivan.signature.fast.view.doodle;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velvivan.signature.fast.view.doodle.core.IDoodle;
import com.velvivan.signature.fast.view.doodle.core.IDoodleSelectableItem;

/**
 * 涂鸦手势：非编辑模式下拖动画笔迹（单击画点）；编辑模式下单击选中/取消选中元素，
 * 拖动选中元素移动它，拖动右下角按钮缩放，单击左上角按钮删除。
 */
public class DoodleOnTouchGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final DoodleView mDoodle;
    private final ISelectionListener mSelectionListener;
    private IDoodleSelectableItem mSelectedItem;
    private DoodlePath mCurrentPath;
    private boolean mMoving, mScaling;
    private float mStartSize, mStartDistance;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener listener) {
        mDoodle = doodle;
        mSelectionListener = listener;
    }

    /**
     * The old item is deselected before the new one is selected, so the listener sees false then
     * true. Passing null only clears the selection.
     */
    public void setSelectedItem(IDoodleSelectableItem selectedItem) {
        IDoodleSelectableItem old = mSelectedItem;
        mSelectedItem = selectedItem;
        if (old != null) {
            old.setSelected(false);
            if (mSelectionListener != null) mSelectionListener.onSelectedItem(mDoodle, old, false);
        }
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(true);
            if (mSelectionListener != null) mSelectionListener.onSelectedItem(mDoodle, mSelectedItem, true);
        }
        mDoodle.refresh();
    }

    public IDoodleSelectableItem getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Only DoodleSelectableItemBase items have scale and delete buttons; other items can be moved
     * but not scaled or deleted.
     */
    private DoodleSelectableItemBase selectedBase() {
        return mSelectedItem instanceof DoodleSelectableItemBase ? (DoodleSelectableItemBase) mSelectedItem : null;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        float x = mDoodle.toX(e.getX()), y = mDoodle.toY(e.getY());
        // Both flags are reset on every down, so a new gesture never inherits the last drag mode.
        mMoving = mScaling = false;
        if (mDoodle.isEditMode() && mSelectedItem != null) {
            DoodleSelectableItemBase base = selectedBase();
            if (base != null && base.isInScaleBtn(x, y)) {
                RectF r = new RectF();
                base.getBounds(r);
                mScaling = true;
                mStartSize = base.getSize();
                // The distance from the item's centre to the touch point is the reference for
                // scaling in onScroll.
                mStartDistance = distance(r.centerX(), r.centerY(), x, y);
            } else {
                // A drag that starts outside the selected item neither moves nor scales it.
                mMoving = mSelectedItem.contains(x, y);
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = mDoodle.toX(e.getX()), y = mDoodle.toY(e.getY());
        if (!mDoodle.isEditMode()) {
            mCurrentPath = new DoodlePath(mDoodle.getPen(), mDoodle.getColor().getColor(), mDoodle.getSize(), x, y);
            // The path is finished and released at once, so the next scroll starts a new path.
            mCurrentPath.finish();
            mDoodle.addItem(mCurrentPath);
            mCurrentPath = null;
            return true;
        }
        DoodleSelectableItemBase base = selectedBase();
        if (base != null && base.isInDeleteBtn(x, y)) {
            if (mSelectionListener != null) mSelectionListener.onDelSelectableItem();
            return true;
        }
        // A tap on the scale button is consumed so it does not deselect the item.
        if (base != null && base.isInScaleBtn(x, y)) return true;
        IDoodleSelectableItem item = mDoodle.findSelectableItem(x, y);
        if (item != null) {
            // Tapping another item selects it, tapping empty space clears the selection, and with
            // nothing selected it asks the listener to create an item there.
            if (item != mSelectedItem) setSelectedItem(item);
        } else if (mSelectedItem != null) {
            setSelectedItem(null);
        } else if (mSelectionListener != null) {
            mSelectionListener.onCreateSelectableItem(mDoodle, x, y);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float x = mDoodle.toX(e2.getX()), y = mDoodle.toY(e2.getY());
        if (!mDoodle.isEditMode()) {
            if (mCurrentPath == null) {
                // e1 can be null, and then the stroke starts at the current point.
                MotionEvent start = e1 != null ? e1 : e2;
                mCurrentPath = new DoodlePath(mDoodle.getPen(), mDoodle.getColor().getColor(), mDoodle.getSize(),
                        mDoodle.toX(start.getX()), mDoodle.toY(start.getY()));
                mDoodle.addItem(mCurrentPath);
            }
            mCurrentPath.lineTo(x, y);
        } else if (mScaling && mStartDistance > 0) {
            RectF r = new RectF();
            selectedBase().getBounds(r);
            // Example: start size 100 and start distance 50, dragged to distance 75, gives
            // 100*75/50 = 150. The centre is taken from the item's current bounds.
            selectedBase().scaleTo(mStartSize * distance(r.centerX(), r.centerY(), x, y) / mStartDistance);
        } else if (mMoving) {
            // distanceX is the previous minus the current position in screen pixels, so it is
            // negated and divided by the scale; e.g. a 20 px move right at scale 2 translates by
            // +10.
            mSelectedItem.translate(-distanceX / mDoodle.getAllScale(), -distanceY / mDoodle.getAllScale());
        }
        mDoodle.refresh();
        return true;
    }

    /** 抬起或取消：结束当前笔迹/拖动 */
    public void onUpOrCancel(MotionEvent e) {
        // A stroke is finished only if one is in progress; edit-mode drags just reset their flags.
        if (mCurrentPath != null) {
            mCurrentPath.finish();
            mCurrentPath = null;
            mDoodle.refresh();
        }
        mMoving = mScaling = false;
    }

    public interface ISelectionListener {
        /** 选中（selected=true）或取消选中（selected=false）元素 */
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        /** 编辑模式下点击空白处（没有选中元素时） */
        void onCreateSelectableItem(IDoodle doodle, float x, float y);

        /** 点击选中元素的删除按钮 */
        void onDelSelectableItem();
    }
}
