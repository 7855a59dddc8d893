package com.velvivan.signature.fast.view.word;

import android.webkit.JavascriptInterface;

/**
 * Added to the editor WebView under the name "MRichEditor". The page calls the
 * {@link JavascriptInterface} methods on the WebView's bridge thread, not the main thread.
 */
public abstract class RichEditorCallback {

    private OnGetHtmlListener mOnGetHtmlListener;

    /**
     * A style state of the selection changed: "true"/"false" for toggles and alignment, the font
     * name, the size in pixels, the colour as "rgb(r, g, b)" or the line height as a factor.
     */
    public abstract void notifyFontStyleChange(ActionType type, String value);

    /**
     * The page reports a changed style state by the ActionType name.
     */
    @JavascriptInterface
    public void updateStyle(String type, String value) {
        // valueOf throws for a name not in ActionType, and for null, on the bridge thread.
        notifyFontStyleChange(ActionType.valueOf(type), value);
    }

    /**
     * The page hands back the document HTML asked for by {@link RichEditorAction#refreshHtml}.
     */
    @JavascriptInterface
    public void returnHtml(String html) {
        // With no listener set, the HTML is dropped. The listener runs on the bridge thread, so UI
        // work has to be posted to the main thread.
        if (mOnGetHtmlListener != null) {
            mOnGetHtmlListener.getHtml(html);
        }
    }

    void setOnGetHtmlListener(OnGetHtmlListener listener) {
        mOnGetHtmlListener = listener;
    }

    public interface OnGetHtmlListener {
        void getHtml(String html);
    }
}
