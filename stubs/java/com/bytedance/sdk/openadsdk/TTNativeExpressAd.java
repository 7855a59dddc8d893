// Stand-in for the Pangle ad SDK (not served): a loaded banner ad (never produced: no inventory).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

    View getExpressAdView();

    void render();
}
