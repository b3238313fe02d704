package com.tornevel.subtimer.ui

/** 计时悬浮窗的样式：字号。 */
enum class OverlayStyle(val key: String, val label: String, val textSp: Float) {
    STANDARD("standard", "标准", 22f),
    LARGE("large", "大", 32f),
    COMPACT("compact", "紧凑", 16f);

    companion object {
        /** 未知或 null 的键取第一项。 */
        fun of(key: String?): OverlayStyle = entries.firstOrNull { it.key == key } ?: entries.first()
    }
}
