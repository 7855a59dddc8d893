/*
 * Wraps one record of a single document kind; each one-argument constructor fills only its own
 * field and leaves the other two null.
 */
package com.velvivan.signature.fast.entity

/** 记录 文档 */
class DocModel {
    var word: WordModel? = null
    var excel: ExcelModel? = null
    var mind: MindMapModel? = null

    constructor()

    constructor(mind: MindMapModel) {
        this.mind = mind
    }

    constructor(excel: ExcelModel) {
        this.excel = excel
    }

    constructor(word: WordModel) {
        this.word = word
    }
}
