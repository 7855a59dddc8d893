/*
 * Holds one cell's text and style, defaulting to black size-14 text on white with the default
 * typeface; ExcelStepModel swaps these fields for undo.
 */
package com.velvivan.signature.fast.entity

import jxl.format.Colour

/** 记录 Excel单元格内容与样式 */
class ExcelTabModel {
    var content = ""
    var textColour: Colour = Colour.BLACK
    var bgColour: Colour = Colour.WHITE
    var textSize = 14
    var textTypeface = TypefaceModel.getDefaultTypeface()
    var bold = false
    var italic = false
    var underlineText = false
    var strikeThruText = false
}
