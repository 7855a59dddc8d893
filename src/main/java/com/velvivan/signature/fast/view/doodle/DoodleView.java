/*
 * Shows a bitmap scaled to fit and centred, and keeps an ordered list of items in the bitmap's
 * pixel coordinates. A separate stack holds undone items for redo. Rendering in drawDoodle draws
 * the bitmap, then a layer holding every DoodlePath, then every other item. The same routine
 * paints the screen (under the fit transform) and the save bitmap (untransformed). A touch
 * detector must be set with setDefaultTouchDetector before touches reach the items. Callers
 * convert touch points with toX/toY before creating or hit-testing items.
 */
package com.velvivan.signature.fast.view.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.velvivan.signature.fast.view.doodle.core.IDoodle;
import com.velvivan.signature.fast.view.doodle.core.IDoodleColor;
import com.velvivan.signature.fast.view.doodle.core.IDoodleItem;
import com.velvivan.signature.fast.view.doodle.core.IDoodlePen;
import com.velvivan.signature.fast.view.doodle.core.IDoodleSelectableItem;
import com.velvivan.signature.fast.view.doodle.core.IDoodleShape;
import com.velvivan.signature.fast.view.doodle.core.IDoodleTouchDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦板：原图居中适配显示，元素使用原图像素坐标；笔迹画在单独的图层上（橡皮擦只擦笔迹），
 * 图片/文字元素画在笔迹之上。save() 按原图分辨率合成。
 */
public class DoodleView extends View implements IDoodle {

    private final Bitmap mBitmap;
    private final IDoodleListener mListener;
    private IDoodleTouchDetector mTouchDetector;
    private final List<IDoodleItem> mItems = new ArrayList<>();
    private final List<IDoodleItem> mRedoItems = new ArrayList<>();

    private IDoodlePen mPen = DoodlePen.BRUSH;
    private IDoodleShape mShape = DoodleShape.HAND_WRITE;
    private IDoodleColor mColor = new DoodleColor(Color.BLACK);
    private float mSize = 10;
    private boolean mEditMode;
    private boolean mReady;

    // 原图适配到 View 的缩放与居中偏移；没有用户缩放/平移，所以用户平移量恒为 0
    private float mCenterScale = 1, mCenterTranslationX, mCenterTranslationY;
    private float mCenterWidth, mCenterHeight;
    private final float mTranslationX = 0, mTranslationY = 0;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        mBitmap = bitmap;
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits the whole image: a 2000x1000 bitmap in a 1000x1000 view gives scale 0.5, a 1000x500
        // area and a vertical offset of 250.
        mCenterScale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
        mCenterWidth = mBitmap.getWidth() * mCenterScale;
        mCenterHeight = mBitmap.getHeight() * mCenterScale;
        mCenterTranslationX = (w - mCenterWidth) / 2;
        mCenterTranslationY = (h - mCenterHeight) / 2;
        // onReady fires once, at the first non-zero size. Later size changes only recompute the
        // fit.
        if (!mReady && w > 0 && h > 0) {
            mReady = true;
            if (mListener != null) mListener.onReady(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a detector the view falls back to the default View handling.
        if (mTouchDetector != null) return mTouchDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(mCenterTranslationX + mTranslationX, mCenterTranslationY + mTranslationY);
        // From here on, coordinates are bitmap pixels, which is what items and toX/toY assume.
        canvas.scale(getAllScale(), getAllScale());
        drawDoodle(canvas);
        // Selection frames are drawn after drawDoodle, so they sit above every item. Only here,
        // never in save.
        for (IDoodleItem item : mItems) {
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).isSelected()) {
                ((IDoodleSelectableItem) item).drawSelection(canvas);
            }
        }
        canvas.restore();
    }

    /** 在原图坐标系中画：原图、笔迹图层、贴图/文字 */
    private void drawDoodle(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        // The layer is bounded to the bitmap, so an eraser path's CLEAR empties only the layer's
        // pixels. When the layer is restored, the image below shows through again.
        int layer = canvas.saveLayer(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), null);
        for (IDoodleItem item : mItems) {
            if (item instanceof DoodlePath) item.draw(canvas);
        }
        canvas.restoreToCount(layer);
        // Drawn after the layer is merged, so the eraser never reaches these items. This also
        // means a path always lies under them, whatever its list position.
        for (IDoodleItem item : mItems) {
            if (!(item instanceof DoodlePath)) item.draw(canvas);
        }
    }

    /** 屏幕坐标转原图坐标 */
    public float toX(float touchX) {
        // Inverse of the onDraw transform: with offset 0 and scale 0.5, touch x 500 maps to 1000.
        return (touchX - mCenterTranslationX - mTranslationX) / getAllScale();
    }

    public float toY(float touchY) {
        return (touchY - mCenterTranslationY - mTranslationY) / getAllScale();
    }

    public void setDefaultTouchDetector(IDoodleTouchDetector touchDetector) {
        mTouchDetector = touchDetector;
    }

    public void setPen(IDoodlePen pen) {
        mPen = pen;
    }

    public IDoodlePen getPen() {
        return mPen;
    }

    public void setShape(IDoodleShape shape) {
        mShape = shape;
    }

    public void setSize(float size) {
        mSize = size;
    }

    public float getSize() {
        return mSize;
    }

    public void setColor(IDoodleColor color) {
        mColor = color;
    }

    public IDoodleColor getColor() {
        return mColor;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public boolean undo() {
        if (mItems.isEmpty()) return false;
        // The most recent item goes on the redo stack, so undo and redo act last-in first-out.
        mRedoItems.add(mItems.remove(mItems.size() - 1));
        refresh();
        return true;
    }

    public boolean redo(int count) {
        if (mRedoItems.isEmpty()) return false;
        // Moves up to count items back, stopping early when the stack runs out. It returns false
        // only when the stack was empty.
        for (int i = 0; i < count && !mRedoItems.isEmpty(); i++) {
            mItems.add(mRedoItems.remove(mRedoItems.size() - 1));
        }
        refresh();
        return true;
    }

    public void clear() {
        mItems.clear();
        mRedoItems.clear();
        refresh();
    }

    public void addItem(IDoodleItem item) {
        mItems.add(item);
        // A new item starts a new history, so everything that could have been redone is dropped.
        mRedoItems.clear();
        refresh();
    }

    public void removeItem(IDoodleItem item) {
        // Not recorded on the redo stack, so undo cannot bring it back.
        mItems.remove(item);
        refresh();
    }

    public void topItem(IDoodleItem item) {
        // Moves the item only if it was in the list; the last position is drawn last, in its own
        // pass.
        if (mItems.remove(item)) mItems.add(item);
        refresh();
    }

    public void bottomItem(IDoodleItem item) {
        if (mItems.remove(item)) mItems.add(0, item);
        refresh();
    }

    /** 从上往下找包含该点（原图坐标）的可选元素 */
    public IDoodleSelectableItem findSelectableItem(float x, float y) {
        // Walks from the end because later items are drawn on top, so the item that is visible at
        // the point wins.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            IDoodleItem item = mItems.get(i);
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).contains(x, y)) {
                return (IDoodleSelectableItem) item;
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        invalidate();
    }

    /** 按原图分辨率合成（不含选中框），交给 IDoodleListener.onSaved */
    public void save() {
        // Full bitmap resolution with no fit transform, since drawDoodle already works in bitmap
        // pixels.
        Bitmap result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawDoodle(new Canvas(result));
        // refresh is handed over as a callback so the listener can trigger a redraw when it
        // finishes.
        if (mListener != null) mListener.onSaved(this, result, this::refresh);
    }

    public float getCenterWidth() {
        return mCenterWidth;
    }

    public float getCenterHeight() {
        return mCenterHeight;
    }

    public float getDoodleTranslationX() {
        return mTranslationX;
    }

    public float getDoodleTranslationY() {
        return mTranslationY;
    }

    @Override
    public float getAllScale() {
        // Only the fit scale; there is no user zoom to multiply in.
        return mCenterScale;
    }

    public int getRedoItemCount() {
        return mRedoItems.size();
    }

    public int getItemCount() {
        return mItems.size();
    }
}
