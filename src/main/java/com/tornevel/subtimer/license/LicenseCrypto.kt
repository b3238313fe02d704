/*
 * verify trims and upper-cases the card, splits it on '-', and accepts three or four non-empty
 * parts with a positive hour count. It then recomputes sign10 over every part but the last and
 * compares the result with that last part.
 */
package com.tornevel.subtimer.license

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 卡密验签。卡密格式：`卡号-时长小时[-截止时间毫秒]-签名`，签名为前面各段（以 `-` 连接）的 [sign10]。
 * 授权文件（[LicenseFileStore]）也用 [sign10] 签名。
 */
object LicenseCrypto {

    private val SECRET = "tornevel.subtimer.license.v2".toByteArray()

    sealed class Result {
        data class Ok(val key: String, val durationMs: Long, val deadline: Long?) : Result()
        data class Invalid(val reason: String) : Result()
    }

    /** [payload] 的 10 位签名（HMAC-SHA256 前 5 字节的大写十六进制）。 */
    fun sign10(payload: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(SECRET, "HmacSHA256")) }
        // Five bytes give ten upper-case hex characters, the same case verify produces from the
        // input.
        return mac.doFinal(payload.toByteArray()).take(5).joinToString("") { "%02X".format(it) }
    }

    /** 解析并验签输入的卡密。 */
    fun verify(card: String): Result {
        val parts = card.trim().uppercase().split("-")
        if (parts.size !in 3..4 || parts.any { it.isEmpty() }) return Result.Invalid("卡密格式不正确")
        val hours = parts[1].toLongOrNull()
        // The deadline is only parsed and returned; it is not compared with the current time here.
        val deadline = if (parts.size == 4) parts[2].toLongOrNull() ?: return Result.Invalid("卡密格式不正确") else null
        if (hours == null || hours <= 0) return Result.Invalid("卡密格式不正确")
        if (sign10(parts.dropLast(1).joinToString("-")) != parts.last()) return Result.Invalid("卡密无效")
        // Example: 24 hours becomes 86,400,000 ms.
        return Result.Ok(parts[0], hours * 3600_000L, deadline)
    }
}
