/*
 * Records one undoable edit to a spreadsheet cell. A factory method creates a step that holds the
 * current value of one property before the cell changes, and back() swaps that value with the
 * cell's. Because it swaps, the step then holds the value just undone, so a second back()
 * reapplies it. Callers must create the step before they modify the cell, or the step saves the
 * new value.
 */
package com.velvivan.signature.fast.entity

import jxl.format.Colour

/** 记录 Excel编辑步骤 */
class ExcelStepModel (
        val model: ExcelTabModel,
        private val action: Int
) {
    /**
     * Only the field that matches the action is used; the others keep their defaults.
     */
    var content = ""
    /**
     * Shared by text colour (1) and background colour (4).
     */
    var colour: Colour = Colour.BLACK
    /**
     * Shared by bold, italic, underline and strike-through (5 to 8).
     */
    var boolean = false
    var textSize = 14
    var textTypeface = TypefaceModel.getDefaultTypeface()

    //content（0）textColour（1）textSize（2）textTypeface（3）bgColour（4）
    //bold（5）italic（6）underlineText（7）strikeThruText（8）
    fun back() {
        // The action picks which property is swapped, and codes outside 0 to 8 do nothing.
        // Example: a step is made from content "A" and the cell is then set to "B"; back() sets
        // the cell to "A" and the step keeps "B".
        when (action) {
            0 -> {
                val tmp = model.content
                model.content = content
                content = tmp
            }
            1 -> {
                val tmp = model.textColour
                model.textColour = colour
                colour = tmp
            }
            2 -> {
                val tmp = model.textSize
                model.textSize = textSize
                textSize = tmp
            }
            3 -> {
                val tmp = model.textTypeface
                model.textTypeface = textTypeface
                textTypeface = tmp
            }
            4 -> {
                val tmp = model.bgColour
                model.bgColour = colour
                colour = tmp
            }
            5 -> {
                val tmp = model.bold
                model.bold = boolean
                boolean = tmp
            }
            6 -> {
                val tmp = model.italic
                model.italic = boolean
                boolean = tmp
            }
            7 -> {
                val tmp = model.underlineText
                model.underlineText = boolean
                boolean = tmp
            }
            8 -> {
                val tmp = model.strikeThruText
                model.strikeThruText = boolean
                boolean = tmp
            }
        }
    }

    companion object {
        /**
         * Each factory copies the current value of one property and pairs it with that property's
         * action code.
         */
        fun content(model: ExcelTabModel): ExcelStepModel {
            val step = ExcelStepModel(model, 0)
            step.content = model.content
            return step
        }

        fun textColour(model: ExcelTabModel): ExcelStepModel {
            val step = ExcelStepModel(model, 1)
            step.colour = model.textColour
            return step
        }

        fun textSize(model: ExcelTabModel): ExcelStepModel {
            val step = ExcelStepModel(model, 2)
            step.textSize = model.textSize
            return step
        }

        fun textTypeface(model: ExcelTabModel): ExcelStepModel {
            val step = ExcelStepModel(model, 3)
            step.textTypeface = model.textTypeface
            return step
        }

        fun bgColour(model: ExcelTabModel): ExcelStepModel {
            val step = ExcelStepModel(model, 4)
            step.colour = model.bgColour
            return step
        }

        fun bold(model: ExcelTabModel): ExcelStepModel {
            val step = ExcelStepModel(model, 5)
            step.boolean = model.bold
            return step
        }

        fun italic(model: ExcelTabModel): ExcelStepModel {
            val step = ExcelStepModel(model, 6)
            step.boolean = model.italic
            return step
        }

        fun underlineText(model: ExcelTabModel): ExcelStepModel {
            val step = ExcelStepModel(model, 7)
            step.boolean = model.underlineText
            return step
        }

        fun strikeThruText(model: ExcelTabModel): ExcelStepModel {
            val step = ExcelStepModel(model, 8)
            step.boolean = model.strikeThruText
            return step
        }
    }
}
