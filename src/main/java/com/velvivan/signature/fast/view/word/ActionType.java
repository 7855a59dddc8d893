package com.velvivan.signature.fast.view.word;

/**
 * The style states the editor page (assets/doc/richEditor.html) reports back; the page sends
 * them by these exact names.
 */
public enum ActionType {
    /**
     * updateStyle looks these up by name, so renaming a constant breaks it.
     */
    BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, SUBSCRIPT, SUPERSCRIPT,
    JUSTIFY_LEFT, JUSTIFY_CENTER, JUSTIFY_RIGHT, JUSTIFY_FULL,
    ORDERED, UNORDERED,
    FAMILY, SIZE, FORE_COLOR, LINE_HEIGHT
}
