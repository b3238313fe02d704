/*
 * Decides whether a verified card may activate on this device: reject an unreadable device ID,
 * reject a card past its deadline, keep an active grant or reject another device, and otherwise
 * issue a grant whose real expiry includes the hidden extra time while its displayed expiry does
 * not.
 */
package com.tornevel.subtimer.license

/**
 * 卡密激活规则（纯函数，无安卓依赖）。约定：
 *  - 读不到设备标识（空或 "unknown"）：拒绝。
 *  - 卡带截止时间且已过：拒绝，标记为过期。
 *  - 当前授权仍有效：同一台设备原样返回当前授权；设备不符则拒绝。
 *  - 其余情况按「卡时长 + [HIDDEN_EXTRA_MS]」生成新授权（对外只显示卡时长）；
 *    同一张卡再次激活时，到期时间取原到期与新到期中较晚的一个。
 */
object LicenseRules {

    /** 额外多发的隐藏时长（6 小时），只计入实际到期，不计入显示到期。 */
    const val HIDDEN_EXTRA_MS: Long = 6L * 3600_000L

    /** 激活结果。 */
    sealed class Outcome {
        /** 激活成功。[extended] 为 true 表示同一张卡把到期时间延后了。 */
        data class Activated(val grant: LicenseGrant, val extended: Boolean) : Outcome()

        /**
         * 激活被拒。[expired] 为 true 表示卡已过期。
         */
        data class Rejected(val reason: String, val expired: Boolean = false) : Outcome()
    }

    /**
     * 把一次已验签通过的卡密结果套用到当前授权状态。
     *  - [card] 已验签的卡密。
     *  - [machine] 当前设备标识。
     *  - [current] 当前已保存的授权（无则 null）。
     *  - [now] 当前时间（毫秒）。
     */
    fun activate(
        card: LicenseCrypto.Result.Ok,
        machine: String,
        current: LicenseGrant?,
        now: Long
    ): Outcome {
        if (machine.isEmpty() || machine == "unknown") {
            return Outcome.Rejected("读不到设备标识，无法绑定")
        }
        // 带截止时间的卡过了截止时间直接拒绝（deadline 为 null 不限制）。
        card.deadline?.let { dl ->
            if (now > dl) return Outcome.Rejected("这张卡已经过期", expired = true)
        }
        // 当前授权仍有效时不做改动：同机原样返回，设备不符则拒绝。
        if (current != null && current.isActive(now, current.machine)) {
            // The active check uses the grant's own machine, so a different device is rejected
            // here rather than treated as having no grant.
            return if (current.machine != machine) {
                Outcome.Rejected("这张卡已绑定其他设备")
            } else {
                // Even a different card leaves an active grant unchanged on the same device.
                Outcome.Activated(current, extended = false)
            }
        }
        val sameCard = current != null && current.key == card.key
        val newExpireAt = now + card.durationMs + HIDDEN_EXTRA_MS
        val newDisplayExpireAt = now + card.durationMs
        // With now 1,000 and duration 3,600,000, the new expiry is 25,201,000, so the same key
        // with an old expiry of 30,000,000 keeps 30,000,000.
        val expireAt = if (sameCard) maxOf(current!!.expireAt, newExpireAt) else newExpireAt
        val displayExpireAt =
            if (sameCard) maxOf(current!!.displayExpireAt, newDisplayExpireAt) else newDisplayExpireAt
        // Here current!! cannot fail, because sameCard is true only when current is non-null.
        val extended = sameCard && newExpireAt > current!!.expireAt
        return Outcome.Activated(
            LicenseGrant(card.key, machine, now, expireAt, displayExpireAt),
            extended = extended
        )
    }
}
