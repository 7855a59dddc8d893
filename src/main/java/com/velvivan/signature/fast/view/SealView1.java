/*
 * Draws a round seal: an outer ring, an optional inner ring, a centred five-pointed star, a curved
 * top line of text, a bottom line that is either curved or straight, a straight line under the
 * star, and then four texture bitmaps that erase parts of the result for a worn look. All settings
 * live in fields that the constructor fills from XML attributes or that setters change, and onDraw
 * reads them on every pass. Most setters call invalidate, but some do not, so their change shows
 * only on the next redraw. onSizeChanged sets radius to a third of the width, and each ring width
 * and text size is scaled by radius over a fixed reference radius. One shared Paint is
 * reconfigured step by step, so later steps set or reset the properties they rely on.
 */
package com.velvivan.signature.fast.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.velvivan.signature.fast.util.ImageUtils;
import com.yufeng.sealview.lib.R;

import java.io.File;

public class SealView1 extends View {
    private int radius; //圆印半径
    private int color;
    private float firstTextSize;
    private float secondTextSize;
    private float threedTextSize;
    private String textFirst;
    private String textSecond;
    private String textThreed; //居中的第三行文字
    /**
     * Bounding box for the text arcs, reused and set again before each arc.
     */
    private RectF rectF;
    private Path pathString;
    private Paint paint;
    private float firstTextmagin;//第一行与上下边界的距离
    private float secondTextmagin;//第二行与上下边界的距离
    private float threedTextmagin;//第三行与五角星底部的距离
    /**
     * Erase strength, 0 to 255, of the first texture bitmap; the default 0 leaves the seal
     * untouched. alpha2 to alpha4 do the same for the other three textures.
     */
    private int alpha1 = 0;//第一个不透明度
    private int alpha2 = 0;
    private int alpha3 = 0;
    private int alpha4 = 0;
    /**
     * Applied after every setColor in onDraw, because setColor replaces the paint's alpha with the
     * colour's own alpha.
     */
    private int malpha = 255;//整体不透明度
    /**
     * onDraw reads these three typefaces for the three text lines; each text step puts
     * Typeface.DEFAULT back afterwards.
     */
    private Typeface Typeface1 = Typeface.DEFAULT;
    private Typeface Typeface2 = Typeface.DEFAULT;
    private Typeface Typeface3 = Typeface.DEFAULT;
    /**
     * These paths are only stored and returned; drawing uses Typeface1 to Typeface3, which
     * getTypefaceFromPath can build from such a path.
     */
    private String firstTextPath;  //第一行字体路径
    private String secondTextPath;  //第二行字体路径
    private String threedTextPath;  //第三行字体路径
    private float firstTextspan = 0;
    private float secondTextspan = 0;
    private float threedTextspan = 0;
    /**
     * Degrees, applied around the view centre, so rings, star, text and wear textures all turn
     * together.
     */
    private int rotate; //旋转角度
    private int viewWidth;
    private int viewHeight;
    /**
     * Ring widths are unscaled and are multiplied by radius/tempR when drawn; an inner width of 0
     * skips the inner ring.
     */
    private int bigOvalWidth = 4;  //大圆宽度
    private int smallOvalWidth = 0;//小圆宽度
    /**
     * Gap between outer and inner ring, also multiplied by radius/tempR.
     */
    private int bigSmallMargin=10;
    /**
     * Multiplies the radius of the top text arc; values above 1 move the text outward.
     */
    private float firstTextMarginMultiple =1;
    private boolean showFirstBold;

    public float getFirstTextMarginMultiple() {
        return firstTextMarginMultiple;
    }

    public void setFirstTextMarginMultiple(float firstTextMarginMultiple) {
        this.firstTextMarginMultiple = firstTextMarginMultiple;
    }

    /**
     * Scales the star's outer radius. The third line's position depends on it too.
     */
    private float starWidthMultiple =1;

    public float getSecondTextMarginMultiple() {
        return secondTextMarginMultiple;
    }

    public void setSecondTextMarginMultiple(float secondTextMarginMultiple) {
        this.secondTextMarginMultiple = secondTextMarginMultiple;
    }

    private float secondTextMarginMultiple =1;
    /**
     * Hides only the star; its size still sets where the third line goes.
     */
    private boolean showwjx =true ;
    private boolean showtitle1 =true ;
    private boolean showtitle2 =true ;
    private boolean showtitle3 =true ;
    /**
     * 1 draws the second line along the bottom arc; any other value draws it straight and centred
     * below the star.
     */
    private int secondTextAlign =1;
    private boolean showSecondBold;
    private boolean showSecondUnderline;
    private boolean showSecondDeleteline;

    public int getAlpha1() {
        return alpha1;
    }

    public void setAlpha1(int alpha1) {
        this.alpha1 = alpha1;
        invalidate();
    }

    public int getAlpha2() {
        return alpha2;
    }

    public void setAlpha2(int alpha2) {
        this.alpha2 = alpha2;
        invalidate();
    }

    public int getAlpha3() {
        return alpha3;
    }

    public void setAlpha3(int alpha3) {
        this.alpha3 = alpha3;
        invalidate();
    }

    public int getAlpha4() {
        return alpha4;
    }

    public void setAlpha4(int alpha4) {
        this.alpha4 = alpha4;
        invalidate();
    }

    public Typeface getTypeface1() {
        return Typeface1;
    }

    public void setTypeface1(Typeface typeface1) {
        Typeface1 = typeface1;
        invalidate();
    }

    public Typeface getTypeface2() {
        return Typeface2;
    }

    public void setTypeface2(Typeface typeface2) {
        Typeface2 = typeface2;
        invalidate();
    }

    public Typeface getTypeface3() {
        return Typeface3;
    }

    public void setTypeface3(Typeface typeface3) {
        Typeface3 = typeface3;
        invalidate();
    }

    public SealView1(Context context) {
        this(context, null);
    }

    public SealView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SealView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.sealview);
        // The radius read here is overwritten in onSizeChanged.
        radius = typedArray.getDimensionPixelOffset(R.styleable.sealview_sv_radius, 90);
        color = typedArray.getColor(R.styleable.sealview_sv_color, Color.RED);
        firstTextSize = typedArray.getDimensionPixelSize(R.styleable.sealview_sv_firstTextSize, 18);
        secondTextSize = typedArray.getDimensionPixelSize(R.styleable.sealview_sv_secondTextSize, 18);
        threedTextSize = typedArray.getDimensionPixelSize(R.styleable.sealview_sv_threedTextSize, 18);
        firstTextmagin = typedArray.getDimensionPixelSize(R.styleable.sealview_sv_firstTextmagin, 0);
        secondTextmagin = typedArray.getDimensionPixelSize(R.styleable.sealview_sv_secondTextmagin, 0);
        threedTextmagin = typedArray.getDimensionPixelSize(R.styleable.sealview_sv_threedTextmagin, 0);
        // Letter spacing is in ems, as Paint.setLetterSpacing takes it.
        firstTextspan = typedArray.getFloat(R.styleable.sealview_sv_firstTextspan, 0);
        secondTextspan= typedArray.getFloat(R.styleable.sealview_sv_secondTextspan, 0);
        threedTextspan= typedArray.getFloat(R.styleable.sealview_sv_threedTextspan, 0);
        textFirst = typedArray.getString(R.styleable.sealview_sv_textFirst);
        textSecond = typedArray.getString(R.styleable.sealview_sv_textSecond);
        textThreed = typedArray.getString(R.styleable.sealview_sv_textThreed);
        rotate = typedArray.getInt(R.styleable.sealview_sv_rotate, 0);
        typedArray.recycle();
        paint = new Paint();
        pathString = new Path();
        rectF = new RectF();
        paint.setAlpha(malpha);
        // Reference radius: 300dp in pixels divided by 3. For example, at density 2 it is 200px,
        // so with a 600px-wide view (radius 200) the scale factor radius/tempR is 1 and the
        // configured sizes apply unchanged.
        tempR= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics())/3;
    }
    float tempR;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        radius = viewWidth/3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen layer keeps the DST_OUT erase below confined to the seal's own pixels
        // instead of cutting through whatever lies behind the view; restoreToCount at the end
        // composites it back.
        int saved = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        int rx = viewWidth / 2;
        int ry = viewHeight / 2;
        // Matched by the restore before restoreToCount; the rotation covers everything drawn
        // afterwards, including the textures.
        canvas.save();
        canvas.rotate(rotate, rx, ry);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setAlpha(malpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(bigOvalWidth*(radius/tempR));//大圆边框粗细，按半径缩放
        canvas.drawCircle(rx, ry, radius, paint); //画圆
        // The inner ring shares the centre and sits bigSmallMargin, scaled, inside the outer one.
        if (smallOvalWidth>0)
        {
            paint.setStrokeWidth(smallOvalWidth*(radius/tempR));
            canvas.drawCircle(rx, ry, radius-bigSmallMargin*(radius/tempR), paint); //画小圆
        }
        float tempRadius = radius * 3 *starWidthMultiple/ 2 / 5; //五角星外顶点半径
        // Inner vertex radius from the law of sines on the triangle at an outer tip. For example,
        // radius 200 and multiple 1 give tempRadius 120 and an inner radius of about 120 × 0.309 /
        // 0.809 ≈ 45.8.
        float sin18Short = sin(18) * tempRadius / sin(126);
        // The star keeps the last stroke width set, which is the inner ring's width when that ring
        // was drawn and the outer ring's otherwise.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Path path=getCompletePath(tempRadius,sin18Short);
        canvas.save();
        canvas.translate(rx, ry);
        // Moves the outer vertex built at 288° to 270°, so with y pointing down one tip points
        // straight up.
        canvas.rotate(-18);
        if( showwjx)
        {
            canvas.drawPath(path, paint);}
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        // Top text arc radius, truncated to int; for example, radius 200, margin 0 and multiple 1
        // give 160.
        int tempTextRadius = (int) (((radius - firstTextmagin / 2)*0.8)*firstTextMarginMultiple );
        Log.i("8989", "onDraw: "+firstTextspan);
        rectF.set(rx - tempTextRadius, ry - tempTextRadius,
                rx + tempTextRadius, ry + tempTextRadius);
        if (!TextUtils.isEmpty(textFirst)&&showtitle1) {
            paint.setTypeface(getTypeface1());
            paint.setTextSize(firstTextSize*(radius/tempR));
            paint.setFakeBoldText(showFirstBold);
            paint.setLetterSpacing(firstTextspan);
            float strWidth = paint.measureText(textFirst);
            pathString.reset();
            // Turns the text's pixel width into degrees of arc. For example, a width of 251px on
            // radius 160 gives about 90°.
            float firstTextRadian = (strWidth * 180) / (tempTextRadius * 3.1415f);
            // The arc is centred on 270°, the top of the circle, and runs clockwise, so the text
            // reads left to right; a 90° sweep starts at 225°.
            pathString.arcTo(rectF, 90 + 180 - firstTextRadian / 2, firstTextRadian, true);
            canvas.drawTextOnPath(textFirst, pathString, 0, 0, paint);
            paint.setTypeface(Typeface.DEFAULT);
        }
        if (!TextUtils.isEmpty(textSecond)&&showtitle2) {
            paint.setTypeface(getTypeface2());
            paint.setTextSize(secondTextSize*(radius/tempR));
            paint.setFakeBoldText(showSecondBold);
            paint.setUnderlineText(showSecondUnderline);
            paint.setStrikeThruText(showSecondDeleteline);
            paint.setLetterSpacing(secondTextspan);
            Log.i("8989", "onDraw: "+secondTextspan);
            float strWidth = paint.measureText(textSecond);
            if ( secondTextAlign==1)
            {
                // The bottom arc uses 0.9 of the margin-reduced radius, against 0.8 for the top
                // line.
                tempTextRadius = (int) (((radius - secondTextmagin / 2)*0.9)*secondTextMarginMultiple);
                // The box is shrunk vertically by secondTextmagin at top and bottom, so a non-zero
                // margin makes an ellipse while the sweep is still computed from the circular
                // radius.
                rectF.set(rx - tempTextRadius, ry - tempTextRadius + secondTextmagin,
                        rx + tempTextRadius, ry + tempTextRadius - secondTextmagin);
                float secondTextRadian = (strWidth * 180) / (tempTextRadius * 3.1415f);
                pathString.reset();
                // The arc is centred on 90°, the bottom, and has a negative sweep, so the path
                // runs counter-clockwise and the text stays upright, reading left to right.
                pathString.arcTo(rectF, secondTextRadian / 2 + 90, -secondTextRadian, true);
                canvas.drawTextOnPath(textSecond, pathString, 0, 0, paint);
            }
            else
            {
                // Straight layout: centred on rx with the baseline at half the radius times the
                // multiple below the centre, plus half the text height.
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fm = paint.getFontMetrics();
                float mTextHeight = (int) Math.ceil(fm.descent - fm.ascent);
                float nm=(float) (radius*0.5*secondTextMarginMultiple);
                canvas.drawText(textSecond, rx, ry + nm+ mTextHeight*0.5f, paint);
                // The alignment goes back to LEFT because the third line centres itself by
                // offsetting x by half its width.
                paint.setTextAlign(Paint.Align.LEFT);
            }
            paint.setTypeface(Typeface.DEFAULT);
            // Underline and strike-through belong to the second line only.
            paint.setUnderlineText(false);
            paint.setStrikeThruText(false);
        }
        if (!TextUtils.isEmpty(textThreed)&&showtitle3) {
            paint.setTypeface(getTypeface3());
            paint.setTextSize(threedTextSize*(radius/tempR));
            // This reuses showFirstBold.
            paint.setFakeBoldText(showFirstBold);
            // The third line is placed relative to the centre; the translate is undone after it.
            canvas.translate(rx, ry);
            // Vertical offset below the centre of tempRadius × sin 72°, about 0.95 of the star's
            // outer radius; the line's text height and threedTextmagin are added to it for the
            // baseline.
            float stradjust = tempRadius * sin(72);
            paint.setLetterSpacing(threedTextspan);
            float strWidth = paint.measureText(textThreed);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float mTextHeight = (int) Math.ceil(fm.descent - fm.ascent);
            canvas.drawText(textThreed, -strWidth / 2f, stradjust+mTextHeight+threedTextmagin, paint);
            canvas.translate(-rx, -ry);
            paint.setTypeface(Typeface.DEFAULT);
        }

        // The four textures are fetched on every draw, sized from radius, and each is placed at
        // the top-left corner of the circle's bounding square.
        Bitmap bitmap1 = ImageUtils.getmipmc(com.velvivan.signature.fast.R.mipmap.ic_xg1,radius);
        Bitmap bitmap2 = ImageUtils.getmipmc(com.velvivan.signature.fast.R.mipmap.ic_xg2,radius);
        Bitmap bitmap3 = ImageUtils.getmipmc(com.velvivan.signature.fast.R.mipmap.ic_xg3,radius);
        Bitmap bitmap4 = ImageUtils.getmipmc(com.velvivan.signature.fast.R.mipmap.ic_xg4,radius);
        // 用纹理图擦除印章，产生做旧效果
        paint.setColor(Color.TRANSPARENT);
        paint.setAlpha(alpha1);
        // DST_OUT removes layer pixels in proportion to each bitmap's alpha times the paint alpha,
        // so a higher alphaN wears the seal more and 0 removes nothing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(bitmap1,rx-(radius),ry-(radius),paint);
        paint.setAlpha(alpha2);
        canvas.drawBitmap(bitmap2,rx-(radius),ry-(radius),paint);
        paint.setAlpha(alpha3);
        canvas.drawBitmap(bitmap3,rx-(radius),ry-(radius),paint);
        paint.setAlpha(alpha4);
        canvas.drawBitmap(bitmap4, rx-(radius),ry-(radius),paint);
        // Puts the shared paint back to a normal state, no blend mode and the seal colour, for the
        // next pass.
        paint.setAlpha(255);
        paint.setXfermode(null);
        paint.setColor(color);
        canvas.restore();
        canvas.restoreToCount(saved);
    }

    /**
     * Returns null when the path does not exist or is a directory, so callers must handle null
     * before using the result as a typeface.
     */
    public static Typeface getTypefaceFromPath(String path){
        File file = new File(path);
        if(file.exists()&&!file.isDirectory()){
            return Typeface.createFromFile(file);
        }
        return null;
    }
    /**
     * Ten points alternating between outer tips at 0°, 72°, 144°, 216° and 288° and inner corners
     * at the angles halfway between, all around the origin; onDraw moves the origin to the view
     * centre.
     */
    private Path getCompletePath(float tempRadius,float sin18Short){
        Path bgPath = new Path();
        bgPath.moveTo(cos(0)* tempRadius, sin(0)* tempRadius);
        bgPath.lineTo(cos(36)*sin18Short, sin(36)*sin18Short);
        bgPath.lineTo(cos(72)* tempRadius, sin(72)* tempRadius);
        bgPath.lineTo(cos(108)*sin18Short, sin(108)*sin18Short);
        bgPath.lineTo(cos(144)* tempRadius, sin(144)* tempRadius);
        bgPath.lineTo(cos(180)*sin18Short, sin(180)*sin18Short);
        bgPath.lineTo(cos(216)* tempRadius, sin(216)* tempRadius);
        bgPath.lineTo(cos(252)*sin18Short, sin(252)*sin18Short);
        bgPath.lineTo(cos(288)* tempRadius, sin(288)*tempRadius);
        bgPath.lineTo(cos(324)*sin18Short, sin(324)*sin18Short);
        bgPath.close();
        return bgPath;
    }
    /**
     * Takes whole degrees; sin below works the same way.
     */
    static float cos(int progress) {
        return (float) Math.cos(progress * Math.PI / 180);
    }
    static float sin(int progress) {
        return (float) Math.sin(progress * Math.PI / 180);
    }

    public String getFirstTextPath() {
        return firstTextPath;
    }

    public void setFirstTextPath(String firstTextPath) {
        this.firstTextPath = firstTextPath;
    }

    public String getSecondTextPath() {
        return secondTextPath;
    }

    public void setSecondTextPath(String secondTextPath) {
        this.secondTextPath = secondTextPath;
    }

    public String getTextThreed() {
        return textThreed;
    }

    public void setTextThreed(String textThreed) {
        this.textThreed = textThreed;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    /**
     * onSizeChanged overwrites radius with width/3, so a value set here lasts only until the next
     * size change, and no redraw is requested.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public float getFirstTextSize() {
        return firstTextSize;
    }

    public float getFirstTextmagin() {
        return firstTextmagin;
    }

    public void setFirstTextmagin(float firstTextmagin) {
        this.firstTextmagin = firstTextmagin;
        invalidate();
    }

    public int getalpha() {
        return malpha;
    }

    public void setalpha(int palpha) {
        this.malpha = palpha;
        invalidate();
    }

    public float getSecondTextmagin() {
        return secondTextmagin;
    }

    public void setSecondTextmagin(float secondTextmagin) {
        this.secondTextmagin = secondTextmagin;
        invalidate();
    }

    public float getThreedTextmagin() {
        return threedTextmagin;
    }

    public void setThreedTextmagin(float threedTextmagin) {
        this.threedTextmagin = threedTextmagin;
        invalidate();
    }

    public float getFirstTextspan() {
        return firstTextspan;
    }

    public boolean isShowwjx() {
        return showwjx;
    }

    public boolean isShowtitle1() {
        return showtitle1;
    }

    public void setShowtitle1(boolean showtitle1) {
        this.showtitle1 = showtitle1;
        invalidate();
    }

    public boolean isShowtitle2() {
        return showtitle2;
    }

    public void setShowtitle2(boolean showtitle2) {
        this.showtitle2 = showtitle2;
        invalidate();
    }

    public boolean isShowtitle3() {
        return showtitle3;
    }

    public void setShowtitle3(boolean showtitle3) {
        this.showtitle3 = showtitle3;
        invalidate();
    }

    public void setShowwjx(boolean showwjx) {
        this.showwjx = showwjx;
        invalidate();
    }

    public void setFirstTextspan(float firstTextspan) {
        this.firstTextspan = firstTextspan;
        invalidate();
    }

    public float getSecondTextspan() {
        return secondTextspan;
    }

    public void setSecondTextspan(float secondTextspan) {
        this.secondTextspan = secondTextspan;
        invalidate();
    }

    public float getThreedTextspan() {
        return threedTextspan;
    }

    public void setThreedTextspan(float threedTextspan) {
        this.threedTextspan = threedTextspan;
        invalidate();
    }

    /**
     * Stores pixels directly; the int overload below treats its argument as sp instead, so
     * setFirstTextSize(18) and setFirstTextSize(18f) give different sizes.
     */
    public void setFirstTextSize(float firstTextSize) {
        this.firstTextSize = firstTextSize;
        invalidate();
    }

    public float getThreedTextSize() {
        return threedTextSize;
    }

    public void setThreedTextSize(float threedTextSize) {
        this.threedTextSize = threedTextSize;
        invalidate();
    }

    public void setFirstTextSize(int sp) {
        //将sp换算为px
        firstTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
        invalidate();
    }

    public String getTextFirst() {
        return textFirst;
    }

    public void setTextFirst(String textFirst) {
        this.textFirst = textFirst;
        invalidate();
    }

    public String getTextSecond() {
        return textSecond;
    }

    public void setTextSecond(String textSecond) {
        this.textSecond = textSecond;
        invalidate();
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * Like several setters below, this one does not call invalidate, so the new value shows on the
     * next redraw triggered elsewhere.
     */
    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setStarWidthMultiple(float starWidthMultiple) {
        this.starWidthMultiple = starWidthMultiple;
    }

    public float getStarWidthMultiple() {
        return starWidthMultiple;
    }

    public int getSecondTextAlign() {
        return secondTextAlign;
    }

    public void setSecondTextAlign(int secondTextAlign) {
        this.secondTextAlign = secondTextAlign;
    }

    public float getSecondTextSize() {
        return secondTextSize;
    }

    public void setSecondTextSize(float secondTextSize) {
        this.secondTextSize = secondTextSize;
        invalidate();
    }

    public boolean isShowSecondBold() {
        return showSecondBold;
    }

    public void setShowSecondBold(boolean showSecondBold) {
        this.showSecondBold = showSecondBold;
    }

    public boolean isShowSecondUnderline() {
        return showSecondUnderline;
    }

    public void setShowSecondUnderline(boolean showSecondUnderline) {
        this.showSecondUnderline = showSecondUnderline;
    }

    public boolean isShowSecondDeleteline() {
        return showSecondDeleteline;
    }

    public void setShowSecondDeleteline(boolean showSecondDeleteline) {
        this.showSecondDeleteline = showSecondDeleteline;
    }

    public boolean getShowFirstBold() {
        return showFirstBold;
    }

    public void setShowFirstBold(boolean showFirstBold) {
        this.showFirstBold = showFirstBold;
    }

    public int getBigSmallMargin() {
        return bigSmallMargin;
    }

    public void setBigSmallMargin(int bigSmallMargin) {
        this.bigSmallMargin = bigSmallMargin;
    }

    public int getBigOvalWidth() {
        return bigOvalWidth;
    }

    public void setBigOvalWidth(int bigOvalWidth) {
        this.bigOvalWidth = bigOvalWidth;
        invalidate();
    }

    public int getSmallOvalWidth() {
        return smallOvalWidth;
    }

    public void setSmallOvalWidth(int smallOvalWidth) {
        this.smallOvalWidth = smallOvalWidth;
    }
}
