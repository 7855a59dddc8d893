/*
 * Records one step on a NodeModel tree with a level and an action code. Only the four-argument
 * constructor sets updateValue; otherwise it stays empty.
 */
package com.velvivan.signature.fast.entity

import com.velvivan.signature.fast.view.mind.model.NodeModel

class MindMapStepModel(
    val models: NodeModel<String>,
    val levels: Int = 0,
    val action: Int = 2
) {
    constructor(models: NodeModel<String>, updateValue: String, levels: Int, action: Int) : this(models, levels, action) {
        this.updateValue = updateValue
    }

    var updateValue: String = ""

}
