package com.tornevel.subtimer.ui

import android.graphics.Typeface

/** 计时字体：只用系统自带字体。 */
enum class FontStyle(val key: String, val label: String, val typeface: Typeface) {
    BOLD("bold", "粗体", Typeface.DEFAULT_BOLD),
    MONO("mono", "等宽", Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)),
    SERIF("serif", "衬线", Typeface.create(Typeface.SERIF, Typeface.BOLD));

    companion object {
        /** 未知或 null 的键取第一项。 */
        fun of(key: String?): FontStyle = entries.firstOrNull { it.key == key } ?: entries.first()
    }
}
