/*
 * Receives one call when the countdown view's timer reaches its end.
 */
package com.velvivan.signature.fast.view.countdowntime;

public interface OnCountDownTimerListener {
  void onFinish();
}
