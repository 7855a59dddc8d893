/*
 * Holds one integer constant shared by the doodle view code.
 */
package com.velvivan.signature.fast.view.doodle.util;

public class Constants {

    public static final int STICKER_BTN_HALF_SIZE = 30;

}
