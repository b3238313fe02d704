package com.tornevel.subtimer.license

import android.content.Context
import android.provider.Settings

/** Where the activated grant lives on this device. */
object LicenseStore {

    private const val PREFS = "license_v1"
    private const val K_KEY = "card_key"
    private const val K_MACHINE = "machine"
    private const val K_ACTIVATED = "activated_at"
    private const val K_EXPIRE = "expire_at"
    private const val K_DISPLAY_EXPIRE = "display_expire_at"

    fun load(context: Context): LicenseGrant? {
        val now = java.lang.System.currentTimeMillis()
        // The file copy wins. When it has a valid copy, mirror it back into
        // SharedPreferences so the two stores stay in step.
        val fromFile = LicenseFileStore.read(context, machineId(context), now)
        if (fromFile != null) {
            writePrefs(context, fromFile)
            return fromFile
        }
        return readPrefs(context)
    }

    /** Record a grant. Persisted to both stores (see [LicenseFileStore]). */
    fun save(context: Context, grant: LicenseGrant) {
        writePrefs(context, grant)
        LicenseFileStore.write(context, grant)
    }

    /**
     * Only the SharedPreferences copy is cleared; the file copy is left, so a later load may
     * return it and write it back.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * The now passed in only decides isActive; load still checks the file copy against the current
     * clock.
     */
    fun isLicensed(context: Context, now: Long = java.lang.System.currentTimeMillis()): Boolean {
        val g = load(context) ?: return false
        return g.isActive(now = now, machineId = machineId(context))
    }

    private fun readPrefs(context: Context): LicenseGrant? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = prefs.getString(K_KEY, null)
        // A missing or empty key means no grant, whatever the other fields hold.
        if (key.isNullOrEmpty()) return null
        val activatedAt = prefs.getLong(K_ACTIVATED, 0L)
        val expireAt = prefs.getLong(K_EXPIRE, 0L)
        return LicenseGrant(
            key = key,
            machine = prefs.getString(K_MACHINE, "") ?: "",
            activatedAt = activatedAt,
            expireAt = expireAt,
            displayExpireAt = prefs.getLong(K_DISPLAY_EXPIRE, expireAt),
        )
    }

    private fun writePrefs(context: Context, grant: LicenseGrant) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
            putString(K_KEY, grant.key)
            putString(K_MACHINE, grant.machine)
            putLong(K_ACTIVATED, grant.activatedAt)
            putLong(K_EXPIRE, grant.expireAt)
            putLong(K_DISPLAY_EXPIRE, grant.displayExpireAt)
            // apply() writes to disk asynchronously, but readers in this process see the new
            // values at once.
            apply()
        }
    }

    /**
     * The device's ANDROID_ID, used to bind a license to this device;
     * "unknown" when it cannot be read or is empty.
     */
    fun machineId(context: Context): String {
        val id = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()
        return id.orEmpty().ifEmpty { "unknown" }
    }
}
