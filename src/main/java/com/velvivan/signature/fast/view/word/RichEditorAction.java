package com.velvivan.signature.fast.view.word;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Drives the editor page (assets/doc/richEditor.html) loaded in the given WebView: each call runs
 * the page's RE function of the same name. Call on the main thread, after the page has loaded.
 */
public class RichEditorAction {

    private final WebView mWebView;

    public RichEditorAction(WebView webView) {
        mWebView = webView;
    }

    /**
     * Builds "RE.<function>(args);". For example fontSize(16) runs RE.fontSize(16), and
     * formatPara() runs RE.exec("formatBlock","p").
     */
    private void exec(String function, Object... args) {
        StringBuilder js = new StringBuilder("RE.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) js.append(',');
            // Strings go in as quoted JS literals; numbers as they are.
            js.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        // No result callback, so whatever the page function returns is dropped.
        mWebView.evaluateJavascript(js.append(");").toString(), null);
    }

    public void undo() { exec("exec", "undo"); }

    public void redo() { exec("exec", "redo"); }

    public void bold() { exec("exec", "bold"); }

    public void italic() { exec("exec", "italic"); }

    public void underline() { exec("exec", "underline"); }

    public void strikethrough() { exec("exec", "strikeThrough"); }

    public void subscript() { exec("exec", "subscript"); }

    public void superscript() { exec("exec", "superscript"); }

    public void justifyLeft() { exec("exec", "justifyLeft"); }

    public void justifyCenter() { exec("exec", "justifyCenter"); }

    public void justifyRight() { exec("exec", "justifyRight"); }

    public void justifyFull() { exec("exec", "justifyFull"); }

    public void indent() { exec("exec", "indent"); }

    public void outdent() { exec("exec", "outdent"); }

    public void insertOrderedList() { exec("exec", "insertOrderedList"); }

    public void insertUnorderedList() { exec("exec", "insertUnorderedList"); }

    public void formatPara() { exec("exec", "formatBlock", "p"); }

    public void formatBlockquote() { exec("exec", "formatBlock", "blockquote"); }

    public void formatBlockCode() { exec("exec", "formatBlock", "pre"); }

    public void fontName(String name) { exec("exec", "fontName", name); }

    /** @param color "#RRGGBB" */
    public void foreColor(String color) { exec("exec", "foreColor", color); }

    /** @param size in CSS pixels */
    public void fontSize(int size) { exec("fontSize", size); }

    /** @param height factor of the font size, e.g. 1.4 */
    public void lineHeight(double height) { exec("lineHeight", height); }

    public void insertTable(int rows, int cols) { exec("insertTable", rows, cols); }

    public void createLink(String text, String url) { exec("createLink", text, url); }

    /** Replaces the document with the given HTML (a saved document). */
    public void insertHtml(String html) { exec("insertHtml", html); }

    /** @param base64 the image file's bytes, Base64 without line breaks; name gives the type by its extension */
    public void insertImageData(String name, String base64) { exec("insertImageData", name, base64); }

    /** Asks the page for the document HTML; it arrives in listener on the WebView's bridge thread. */
    public void refreshHtml(RichEditorCallback callback, RichEditorCallback.OnGetHtmlListener listener) {
        // Set before the request is sent. It replaces the listener of any earlier request.
        callback.setOnGetHtmlListener(listener);
        exec("refreshHtml");
    }
}
