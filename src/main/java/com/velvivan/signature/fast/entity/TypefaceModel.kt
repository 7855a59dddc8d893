/*
 * Pairs a font display name with a font file path and supplies the fixed list of fonts a user can
 * choose from. Equality and hashing use only the name. Two models with the same name but different
 * paths therefore count as equal in sets and list lookups.
 */
package com.velvivan.signature.fast.entity

import java.util.ArrayList
import java.util.Objects

class TypefaceModel(
    var name: String,
    var typefacePath: String
) {

    override fun hashCode(): Int {
        return Objects.hash(name)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val model = other as TypefaceModel
        return name == model.name
    }

    companion object {
        /**
         * 获取默认字体
         */
        @JvmStatic
        fun getDefaultTypeface(): TypefaceModel {
            return TypefaceModel("宋体", "fonts/simsun.ttc")
        }

        /**
         * 获取文件路径
         */
        @JvmStatic
        fun getTypefacePath(name: String): String {
            // Any name not listed here falls back to simsun.ttc, the same file the default
            // typeface uses.
            return when (name) {
                "宋体" -> "fonts/simsun.ttc"
                "仿宋" -> "fonts/simfang.ttf"
                "楷体" -> "fonts/simkai.ttf"
                "黑体" -> "fonts/simhei.ttf"
                "Arial" -> "fonts/arial.ttf"
                "Tahoma" -> "fonts/tahoma.ttf"
                "Times New Roman" -> "fonts/times.ttf"
                else -> "fonts/simsun.ttc"
            }
        }

        fun getTypefaceData(): ArrayList<TypefaceModel> {
            val list = ArrayList<TypefaceModel>()
            list.add(getDefaultTypeface())
            list.add(TypefaceModel("仿宋", getTypefacePath("仿宋")))
            // This entry has its own name but reuses the 宋体 path. Because equality compares names,
            // it is not equal to the default entry even though both point to the same file.
            list.add(TypefaceModel("新宋体", getTypefacePath("宋体")))
            list.add(TypefaceModel("楷体", getTypefacePath("楷体")))
            list.add(TypefaceModel("黑体", getTypefacePath("黑体")))
            list.add(TypefaceModel("Arial", getTypefacePath("Arial")))
            list.add(TypefaceModel("Tahoma", getTypefacePath("Tahoma")))
            list.add(TypefaceModel("Times New Roman", getTypefacePath("Times New Roman")))
            return list
        }
    }

}
