/*
 * Records a key activated on one machine and checks whether it is active for a given machine id
 * and time.
 */
package com.tornevel.subtimer.license

data class LicenseGrant(
    val key: String,
    val machine: String,
    val activatedAt: Long,
    val expireAt: Long, // 会员到期时间
    val displayExpireAt: Long = expireAt, // 展示用（可与到期一致）
) {
    fun isActive(now: Long, machineId: String): Boolean {
        if (machineId != machine) return false
        return now < expireAt
    }

    /**
     * Clamped at zero, so past expiry this returns 0 rather than a negative value.
     */
    fun remainingMs(now: Long): Long = (expireAt - now).coerceAtLeast(0L)
}
