/*
 * Receives a call when a tick's whole seconds equal the near-end threshold.
 */
package com.velvivan.signature.fast.view.countdowntime;

public interface OnCountDownTimerlastListener {
    void onlasttimeListener();
}
