/*
 * Reads the DownTimerView XML attributes into fields and returns them through the base class
 * getters. It then calls init(), so the labels are built only after every value is loaded. By
 * default the text and stroke are white, the background and separator are transparent white, and
 * the label type is colons.
 */
package com.velvivan.signature.fast.view.countdowntime;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.velvivan.signature.fast.R;

public class CountDownTimerView extends BaseCountDownTimerView {

  /** 属性声明 */

  private int timeBackgroundColor;
  private int timeStrokeColor;
  private int timeTextColor;
  private int timeSeparatorColor;
  /**
   * Holds a base TYPE_LABEL_ constant and falls back to TYPE_LABEL_COLON when the attribute is
   * absent.
   */
  private int timeSeparatorType;
  private int timeBackgroundRadius;
  /**
   * Pixels, as getDimension returns them, with a 12 px default when the attribute is absent.
   */
  private float timeTextSize;//数字的大小
  /**
   * Also pixels from getDimension, 12 px by default; the base class applies it with
   * COMPLEX_UNIT_PX.
   */
  private float timeSeparatorTextSize;//分隔符的大小
  /**
   * Read with getInt as a plain number; getSeparatorPaddingHor() converts it from dp to pixels on
   * each call.
   */
  private int timeSeparatorPaddingHor;//分隔符的padding
  /**
   * Both stroke paddings are read with getInt and passed to the labels with no density conversion.
   */
  private int timeStrokePadingV;
  private int timeStrokePadingH;
  private boolean timetextisbold = false;
  /** 属性声明  end */

  public CountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
    // The base constructor does not call init(), so no getter runs before the fields below are
    // filled from the attributes.
    super(context, attrs, defStyleAttr);

    //获取自定义属性
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DownTimerView);

    // widget背景颜色
    timeBackgroundColor = ta.getColor(R.styleable.DownTimerView_timeBackgroundColor, Color.parseColor("#00ffffff"));

    // widge边框颜色
    timeStrokeColor = ta.getColor(R.styleable.DownTimerView_timeStrokeColor, Color.parseColor("#ffffff"));

    // 时间字的颜色
    timeTextColor = ta.getColor(R.styleable.DownTimerView_timeTextColor, Color.parseColor("#ffffff"));

    // 分隔符字的颜色
    timeSeparatorColor = ta.getColor(R.styleable.DownTimerView_timeSeparatorColor,Color.parseColor("#00ffffff"));

    // 标签类型
    timeSeparatorType = ta.getInt(R.styleable.DownTimerView_timeSeparatorType, CountDownTimerView.TYPE_LABEL_COLON);

    // 圆角程度
    timeBackgroundRadius = ta.getInt(R.styleable.DownTimerView_timeBackgroundRadius, 0);

    // 时间字符的大小
    timeTextSize = ta.getDimension(R.styleable.DownTimerView_timeTextSize,12.0f);

    // 设置:号的大小
    timeSeparatorTextSize = ta.getDimension(R.styleable.DownTimerView_timeSeparatorTextSize,12.0f);

    // 设置:号左右的padding
    timeSeparatorPaddingHor = ta.getInt(R.styleable.DownTimerView_timeSeparatorPaddingHor, dp2px(0));

    // widge的上下padding
    timeStrokePadingV = ta.getInt(R.styleable.DownTimerView_timeStrokePaddingV,dp2px(0));

    // widge的左右padding
    timeStrokePadingH = ta.getInt(R.styleable.DownTimerView_timeStrokePaddingH,dp2px(0));

    // 设置时间是不是加粗显示
    timetextisbold = ta.getBoolean(R.styleable.DownTimerView_timeTextisBold,false);
    // The array is recycled here; every field is already set, and nothing reads from it after this
    // point.
    ta.recycle();

    // This must stay last in the constructor, because building the labels reads every field set
    // above.
    init();
  }

  public CountDownTimerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CountDownTimerView(Context context) {
    this(context, null);
  }

  @Override
  protected int getStrokeColor() {
    return timeStrokeColor;
  }

  protected int getStrokepadingV(){return timeStrokePadingV;}

  protected int getStrokepadingH(){return timeStrokePadingH;}

  @Override
  protected int getLabelTextColor() {
    return timeTextColor;
  }

  // 返回时分秒的颜色。
  @Override
  protected int getSeparatorTextColor() {
    return timeSeparatorColor;
  }

  @Override
  protected int getSeparatorPaddingHor() {
    // Example: at density 2.0 a stored value of 4 becomes (int)(4 × 2.0 + 0.5) = 8 px.
    return dp2px(timeSeparatorPaddingHor);
  }

  @Override
  protected int getCornerRadius() {
    return timeBackgroundRadius;
  }

  protected boolean getTimetextisbold(){
    return timetextisbold;
  }
  @Override
  protected int getLabelType() {
    return timeSeparatorType;
  }

  @Override
  protected float getTextSize() {
    return timeTextSize;
  }

  // 分隔符大小
  @Override
  protected float getSeparatorTextSize() {
    return timeSeparatorTextSize;
  }

  @Override
  protected int getBackgroundColor() {
    return timeBackgroundColor;
  }

  /**
   * Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example, 3 dp
   * at density 1.5 gives 4.5 + 0.5, which is cut to 5.
   */
  protected int dp2px(float value) {
    final float scale = getContext().getResources().getDisplayMetrics().density;
    return (int) (value * scale + 0.5f);
  }

  /**
   * Uses the same rounding as dp2px but with the font scale factor.
   */
  protected int sp2px(float value) {
    final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
    return (int) (value * fontScale + 0.5f);
  }
}
