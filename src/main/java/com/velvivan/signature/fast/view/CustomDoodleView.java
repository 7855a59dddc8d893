/*
 * A doodle canvas that adds selection tracking and undo/redo reporting on top of its parent view.
 * Touches go through a gesture listener whose selection callbacks store the selected item and
 * forward events to an optional Listener. Each overridden edit operation calls the parent first
 * and then refreshUndoAnRedo, which pushes the current undo and redo availability to the Listener.
 * Several of these operations also clear the current selection. The image and text helpers add the
 * new item, select it and redraw.
 */
package com.velvivan.signature.fast.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.velvivan.signature.fast.view.doodle.DoodleBitmap;
import com.velvivan.signature.fast.view.doodle.DoodleColor;
import com.velvivan.signature.fast.view.doodle.DoodleOnTouchGestureListener;
import com.velvivan.signature.fast.view.doodle.DoodleText;
import com.velvivan.signature.fast.view.doodle.DoodleTouchDetector;
import com.velvivan.signature.fast.view.doodle.DoodleView;
import com.velvivan.signature.fast.view.doodle.IDoodleListener;
import com.velvivan.signature.fast.view.doodle.core.IDoodle;
import com.velvivan.signature.fast.view.doodle.core.IDoodleItem;
import com.velvivan.signature.fast.view.doodle.core.IDoodlePen;
import com.velvivan.signature.fast.view.doodle.core.IDoodleSelectableItem;

/**
 * 涂鸦View
 */
public class CustomDoodleView extends DoodleView {
    private static final String TAG = "CustomDoodleView";

    /**
     * Set only by the onSelectedItem callback and read by removeSelectableItem, so it holds the
     * last item that the selection callback reported.
     */
    private IDoodleSelectableItem mSelectableItem = null;

    public CustomDoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context, bitmap, listener);
        // Field initializers run after super(...) returns, so mTouchGestureListener is already
        // built here but is still null while the parent constructor runs.
        setDefaultTouchDetector(new DoodleTouchDetector(context, mTouchGestureListener));
    }

    /**
     * 涂鸦监听事件
     */
    private final DoodleOnTouchGestureListener mTouchGestureListener =
            new DoodleOnTouchGestureListener(this, new DoodleOnTouchGestureListener.ISelectionListener() {
                @Override
                public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean newSelectedItem) {
                    Log.d(TAG, "onSelectedItem: ");
                    // The item is stored before the Listener is notified, so removeSelectableItem
                    // already targets it if the Listener deletes it from inside selectItem.
                    mSelectableItem = selectableItem;
                    if (mListener != null) mListener.selectItem(selectableItem, newSelectedItem);
                }

                @Override
                public void onCreateSelectableItem(IDoodle doodle, float x, float y) {
                    Log.d(TAG, "onCreateSelectableItem: ");
                    if (mListener != null) mListener.createItem(x, y);
                }

                @Override
                public void onDelSelectableItem() {
                    if (mListener != null) mListener.delItem();
                }
            });

    @Override
    public void setPen(IDoodlePen pen) {
        super.setPen(pen);
        // Switching the pen drops any current selection, so later gestures are not applied to a
        // previously selected item.
        mTouchGestureListener.setSelectedItem(null);
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);
        // The selected item takes the value from getSize() after super.setSize, so it matches
        // whatever size the parent actually stored.
        if (mTouchGestureListener.getSelectedItem() != null) {
            mTouchGestureListener.getSelectedItem().setSize(getSize());
        }
    }

    @Override
    public boolean undo() {
        Log.d(TAG, "undo: ");
        boolean undo = super.undo();
        mTouchGestureListener.setSelectedItem(null);// 取消当前选中
        // The selection is cleared before the refresh, so the Listener sees the state after the
        // undo.
        refreshUndoAnRedo();
        return undo;
    }

    @Override
    public boolean redo(int count) {
        Log.d(TAG, "redo: ");
        boolean redo = super.redo(count);
        mTouchGestureListener.setSelectedItem(null);// 取消当前选中
        refreshUndoAnRedo();
        return redo;
    }

    @Override
    public void clear() {
        Log.d(TAG, "clear: ");
        super.clear();
        mTouchGestureListener.setSelectedItem(null);// 取消当前选中
        refreshUndoAnRedo();
    }

    @Override
    public void addItem(IDoodleItem item) {
        Log.d(TAG, "addItem: ");
        super.addItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public void removeItem(IDoodleItem item) {
        Log.d(TAG, "removeItem: ");
        super.removeItem(item);
        mTouchGestureListener.setSelectedItem(null);// 取消当前选中
        refreshUndoAnRedo();
    }

    @Override
    public void topItem(IDoodleItem item) {
        Log.d(TAG, "topItem: ");
        super.topItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public void bottomItem(IDoodleItem item) {
        Log.d(TAG, "bottomItem: ");
        super.bottomItem(item);
        refreshUndoAnRedo();
    }

    /**
     * 获取当前选中的图形
     */
    public IDoodleSelectableItem getSelectItem() {
        if (mTouchGestureListener != null) {
            return mTouchGestureListener.getSelectedItem();
        }
        return null;
    }

    /**
     * 创建图片
     */
    public void createDoodleBitmap(Bitmap addImage) {
        if (addImage == null || addImage.isRecycled()) return;

        float[] pointXY = getCenterPoint();
        createDoodleBitmap(addImage, pointXY[0], pointXY[1]);
    }

    /**
     * 创建图片
     */
    public void createDoodleBitmap(Bitmap addImage, float pivotX, float pivotY) {
        if (addImage == null || addImage.isRecycled()) return;

        try {
            float imageSize = Math.min(addImage.getWidth(), addImage.getHeight());
            float viewSize = Math.min(getCenterWidth(), getCenterHeight());

            // The image keeps its own size when the view is larger; otherwise it uses half the
            // view. For example, a 2000x1000 image in a 1080-wide centre area gets size 540, and a
            // 400x200 image gets 200.
            float size = (viewSize > imageSize) ? imageSize : viewSize / 2f;
            float x = pivotX - (size / 2f);
            // Here size acts as the drawn width, and height is scaled to match. For a 2000x1000
            // image with size 540, the drawn height is 270, so y = pivotY - 135 and the image is
            // centred on the pivot.
            float y = pivotY - addImage.getHeight() * size / addImage.getWidth() / 2f;

            DoodleBitmap mDoodleBitmap = new DoodleBitmap(this, addImage, size, x, y);
            addItem(mDoodleBitmap);
            // 选中
            mTouchGestureListener.setSelectedItem(mDoodleBitmap);
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建文本
     */
    public void createDoodleText(String text, float size, int color, float pivotX, float pivotY) {
        try {
            DoodleText mDoodleText = new DoodleText(this, text, size, new DoodleColor(color), pivotX, pivotY);
            addItem(mDoodleText);
            // 选中
            mTouchGestureListener.setSelectedItem(mDoodleText);
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取坐标中心点
     */
    public float[] getCenterPoint() {
        // This converts the view's centre into doodle coordinates by removing the translation and
        // dividing by the total scale. For example, a width of 1000, translation 100 and scale 2
        // give (500 - 100) / 2 = 200.
        float pivotX = ((getCenterWidth() / 2f) - getDoodleTranslationX()) / getAllScale();
        float pivotY = ((getCenterHeight() / 2f) - getDoodleTranslationY()) / getAllScale();
        Log.d(TAG, "getCenterPoint: " + pivotX + ", " + pivotY);
        return new float[]{pivotX, pivotY};
    }

    /**
     * 刷新撤销/反撤销状态
     */
    private void refreshUndoAnRedo() {
        if (mListener != null) {
            // Redo is reported as available when any redo items remain, and undo when the canvas
            // holds any item.
            mListener.redo(getRedoItemCount() > 0);//刷新反撤销监听状态
            mListener.undo(getItemCount() > 0);//刷新撤销监听状态
        }
    }

    /**
     * 删除选中涂鸦
     */
    public void removeSelectableItem() {
        // This goes through the removeItem override, which also clears the selection and refreshes
        // undo and redo.
        if (mSelectableItem != null) removeItem(mSelectableItem);
    }

    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * delItem is the only method an implementer must supply; the others default to logging or to
     * doing nothing.
     */
    public interface Listener {
        /**
         * 可撤销
         */
        default void undo(boolean canUndo) {
            Log.d(TAG, "undo: " + canUndo);
        }

        /**
         * 可反撤销
         */
        default void redo(boolean canRedo) {
            Log.d(TAG, "redo: " + canRedo);
        }

        /**
         * 创建涂鸦
         */
        default void createItem(float x, float y) {
            Log.d(TAG, "createItem: " + x + ", " + y);
        }

        /**
         * 删除涂鸦
         */
        void delItem();

        /**
         * 选中涂鸦
         */
        default void selectItem(IDoodleSelectableItem selectableItem, boolean newSelectedItem) {
        }
    }
}
