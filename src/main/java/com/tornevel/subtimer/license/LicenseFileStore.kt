/*
 * Stores one license grant as a single pipe-separated, signed text line in the app's first
 * external media directory. write always emits the v2 layout: version, key, machine, activation
 * time, real expiry, display expiry and a LicenseCrypto.sign10 signature. read also accepts the
 * six-field v1 layout, and returns a grant only when the signature, machine code and real expiry
 * all pass.
 */
package com.tornevel.subtimer.license

import android.content.Context
import android.util.Log
import java.io.File

object LicenseFileStore {
    private const val TAG = "LicenseFileStore"
    private const val FILE_NAME = "tornevel_license.dat"
    private const val VERSION = "v2"
    private const val LEGACY_VERSION = "v1"

    private fun file(context: Context): File? {
        // 取第一个外部媒体目录下的授权文件；无可用目录时返回 null
        val dir = context.externalMediaDirs?.firstOrNull() ?: return null
        return File(dir, FILE_NAME)
    }

    /** 读取并校验授权文件；不存在或校验不通过返回 null */
    fun read(context: Context, machine: String, now: Long): LicenseGrant? {
        val f = file(context) ?: return null
        if (!f.exists()) return null
        return try {
            val parts = f.readText().trim().split("|")
            // v2 has seven fields; v1 has six because it lacks the display expiry.
            val isV2 = parts.size == 7 && parts[0] == VERSION
            val isV1Legacy = parts.size == 6 && parts[0] == LEGACY_VERSION
            if (!isV2 && !isV1Legacy) return null
            // The signed payload is every field before the signature, rejoined with "|", which is
            // exactly the string write signs.
            val payload = parts.dropLast(1).joinToString("|")
            if (LicenseCrypto.sign10(payload) != parts.last()) return null
            val activatedAt = parts[3].toLongOrNull() ?: return null
            val realExpireAt = parts[4].toLongOrNull() ?: return null
            val displayExpireAt = if (isV2) parts[5].toLongOrNull() ?: return null else realExpireAt
            if (parts[2] != machine) return null // 机器码不一致视为无效
            // Only the real expiry is checked; now equal to the expiry already counts as expired.
            if (now >= realExpireAt) return null // 已过期
            LicenseGrant(parts[1], parts[2], activatedAt, realExpireAt, displayExpireAt)
        } catch (t: Throwable) {
            Log.w(TAG, "读取授权文件失败", t)
            null
        }
    }

    /** 写入授权文件（先写临时文件再替换）；返回是否写入成功 */
    fun write(context: Context, grant: LicenseGrant): Boolean {
        val f = file(context) ?: return false
        return try {
            f.parentFile?.let { if (!it.exists() && !it.mkdirs()) return false }
            val payload = "$VERSION|${grant.key}|${grant.machine}|${grant.activatedAt}|${grant.expireAt}|${grant.displayExpireAt}"
            val content = "$payload|${LicenseCrypto.sign10(payload)}\n"
            val tmp = File(f.parentFile, "$FILE_NAME.tmp")
            tmp.writeText(content)
            // The old file is removed before the rename, so write's result is the rename's
            // success.
            if (f.exists() && !f.delete()) return false
            tmp.renameTo(f)
        } catch (t: Throwable) {
            Log.w(TAG, "写入授权文件失败", t)
            false
        }
    }
}
