/*
 * Shows a countdown as hour, minute and second labels in a horizontal row, joined either by colons
 * or by the unit characters 时, 分 and 秒. Subclasses supply every color, size, padding and the label
 * type through abstract getters. They must call init() once those values are ready, because
 * building the labels reads them. Callers set the total and the optional near-end time, attach
 * listeners, then call startDownTimer(). Each one-second tick stores the remaining time and
 * rewrites the three labels.
 */
package com.velvivan.signature.fast.view.countdowntime;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseCountDownTimerView extends LinearLayout {

  /** 文字标签 例：时 分 秒 */
  public final static int TYPE_LABEL_TEXT = 1001;

  /** ":"正常的冒号 例：1:06:06 */
  public final static int TYPE_LABEL_COLON = 1002;

  /** ":"上下两个点组成的冒号 */
  public final static int TYPE_LABEL_COLON1 = 1003;

  private TextView mHourTextView;
  private TextView mMinTextView;
  private TextView mSecondTextView;

  /** 倒计时总时长 */
  private long mMillis;
  /**
   * Near-end threshold in milliseconds; only its whole-second part is compared against each tick.
   */
  private long LastMills;
  /** 结束时间监听*/
  private OnCountDownTimerListener OnCountDownTimerListener;
  /**进入最后的时候的监听*/
  private OnCountDownTimerlastListener  OnCountDownTimerlastListener;
  /** 倒计时CountDownTimer */
  private CountDownTimer mCountDownTimer;
  /** 当前剩余的毫秒值 */
  private long mCurrentMills;

  private Context mContext;

  public BaseCountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;

  }

  public BaseCountDownTimerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseCountDownTimerView(Context context) {
    this(context, null);
  }

  /**
   * No constructor here calls this; a subclass calls it after reading its attributes. Calling it
   * again rebuilds the labels and replaces all children, since both layout helpers begin with
   * removeAllViews().
   */
  protected void init() {
    setOrientation(LinearLayout.HORIZONTAL);
    createView();
    // Only TYPE_LABEL_TEXT selects the unit characters; TYPE_LABEL_COLON, TYPE_LABEL_COLON1 and
    // any other value fall through to plain colons.
    if (getLabelType() == TYPE_LABEL_TEXT) {
      addLabelViewForText();
    } else {
      addLabelView();
    }
  }

  private void createView() {
    mHourTextView = createLabel();
    mMinTextView = createLabel();
    mSecondTextView = createLabel();
  }

  private void addLabelView() {
    removeAllViews();
    addView(mHourTextView);
    addView(createColon());
    addView(mMinTextView);
    addView(createColon());
    addView(mSecondTextView);
  }

  private void addLabelViewForText() {
    removeAllViews();
    addView(mHourTextView);
    addView(createText("时"));
    addView(mMinTextView);
    addView(createText("分"));
    addView(mSecondTextView);
    addView(createText("秒"));
  }

  private TextView createColon() {
    TextView colon = new TextView(mContext);
    colon.setTextColor(getSeparatorTextColor());
    colon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSeparatorTextSize());
    colon.setText(":");
    colon.setGravity(Gravity.CENTER);
    colon.setPadding(getSeparatorPaddingHor(), 0, getSeparatorPaddingHor(), 0);
    return colon;
  }

  /**
   * Unit text uses the separator color, size and padding. When the bold flag is set, the whole
   * string gets a bold StyleSpan, while the colon path ignores that flag.
   */
  private TextView createText(String text) {
    TextView textview = new TextView(mContext);
    textview.setTextColor(getSeparatorTextColor());
    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSeparatorTextSize());
    SpannableString spannableString;
    if(getTimetextisbold()){
      spannableString = new SpannableString(text);
      StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
      spannableString.setSpan(bold, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      textview.setText(spannableString);
    } else {
      textview.setText(text);
    }
    textview.setGravity(Gravity.CENTER);
    textview.setPadding(getSeparatorPaddingHor(), 0, getSeparatorPaddingHor(), 0);
    return textview;
  }

  private TextView createLabel() {
    // The label type and both stroke paddings go to the constructor and the rest through chained
    // setters; build() returns the TextView that is added to the row.
    return new GradientTextView(mContext, getLabelType(),getStrokepadingV(),getStrokepadingH())
            .setTextColor(getLabelTextColor())
            .setStrokeColor(getStrokeColor())
            .setBackgroundColor(getBackgroundColor())
            .setTextSize(getTextSize())
            .setStrokeRadius(getCornerRadius())
            .build();
  }

  // 创建倒计时，每1000毫秒回调一次，mMillis是总时长。
  private void createCountDownTimer() {
    // The timer counts down from whatever mMillis holds at this moment, with a 1000 ms interval,
    // so a later setDownTime only affects the next start.
    mCountDownTimer = new CountDownTimer(mMillis, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // 每次转换过之后记录当前的时间
        mCurrentMills = millisUntilFinished;
        setSecond(millisUntilFinished);
      }

      @Override
      public void onFinish() {
        // setSecond is not called here, so the labels keep what the last tick wrote.
        if (OnCountDownTimerListener != null) {
          OnCountDownTimerListener.onFinish();
        }
      }
    };
  }

  // 将剩余时间显示到时分秒控件上
  private void setSecond(long millisUntilFinished) {
    // Example: 3725400 ms gives 3725 s, so seconds are 3725 % 60 = 5, minutes 62 % 60 = 2 and
    // hours 62 / 60 = 1, shown as 01, 02 and 05. Hours are not wrapped, so 100 or more hours show
    // three digits.
    long mils = millisUntilFinished / 1000;//秒
    String second = (int) (mils % 60) + "";
    mils = mils / 60;//分
    String mminute = (int) (mils % 60) + "";
    mils = mils / 60;//时
    String hour = (int) mils + "";
    Log.i("TAG", "hour:" + hour);
    Log.i("TAG", "minute:" + mminute);
    Log.i("TAG", "second:" + second);
    // Only single-digit values get a leading zero; minutes and seconds stay below 60, so they
    // always end up with two digits.
    if(hour.length() == 1) {
      hour = "0" + hour;
    }
    if (mminute.length() == 1) {
      mminute = "0" + mminute;
    }
    if (second.length() == 1) {
      second = "0" + second;
    }
    mHourTextView.setText(hour);
    mMinTextView.setText(mminute);
    mSecondTextView.setText(second);
    // 到达设定的最后时间时回调
    if(millisUntilFinished/1000 == LastMills/1000){
      Log.i("8989", "setSecond: ");
      if(OnCountDownTimerlastListener != null) {
        OnCountDownTimerlastListener.onlasttimeListener();
      }
    }
  }

  // 设置时间结束的接口回调。
  public void setDownTimerListener(OnCountDownTimerListener onCountDownTimerListener) {
    this.OnCountDownTimerListener = onCountDownTimerListener;
  }

  // 设置时间马上结束的接口回调。
  public void setDownTimerlastListener(OnCountDownTimerlastListener onCountDownTimerlastListener){
    this.OnCountDownTimerlastListener = onCountDownTimerlastListener;
  }

  // 设置倒计时总时间,
  public void setDownTime(long mMillis) {
    this.mMillis = mMillis;

  }
  // 设置在非常接近结束的时候的时间
  public void setDownlastTime(long LastMills) {
    this.LastMills = LastMills;
  }

  //开始计时
  public void startDownTimer() {
    // A new timer is built on each call from the current total, so setDownTime must be called
    // first.
    createCountDownTimer();
    if (mCountDownTimer != null) {
      mCountDownTimer.start();
    }
  }

  //取消计时。
  public void cancelDownTimer() {
    // Cancelling stops further ticks and the finish callback; the labels and getCurrentMills()
    // keep the values from the last tick.
    if (mCountDownTimer != null) {
      mCountDownTimer.cancel();
    }

  }

  //当前计时所在的位置
  public long getCurrentMills() {
    // Remaining milliseconds from the latest tick; it stays 0 until the first tick runs.
    return mCurrentMills;
  }

  @Override
  public void setAlpha(float alpha) {
    super.setAlpha(alpha);
  }

  /** 对外提供的属性设置 start*/

  // 背景widge颜色
  protected abstract int getBackgroundColor();

  // 边框widge颜色
  protected abstract int getStrokeColor();

  // 边框和内框的padding
  protected abstract int getStrokepadingV();
  /**
   * Horizontal stroke padding, passed to each time label together with the vertical one.
   */
  protected abstract int getStrokepadingH();
  // 字的颜色
  protected abstract int getLabelTextColor();

  /** 这个是设置时分秒字体颜色的,也应该是单独的属性*/
  protected abstract int getSeparatorTextColor();


  /** 设置时间是不是有加粗*/
  protected abstract boolean getTimetextisbold();

  /** 冒号（:）两边的间距 */
  protected abstract int getSeparatorPaddingHor();

  //圆角
  protected abstract int getCornerRadius();

  // 标签类型
  protected abstract int getLabelType();

  //字体大小
  protected abstract float getTextSize();

  /** 分隔符的字体大小 */
  protected abstract float getSeparatorTextSize();
  /** 对外提供的属性设置 end*/
}
