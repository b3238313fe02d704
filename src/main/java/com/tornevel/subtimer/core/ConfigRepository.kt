/*
 * Persists recognition thresholds, timing values, two ROI boxes, a calibration flag and the
 * watched side in a Preferences DataStore, and reads them back as one Snapshot. Reading takes the
 * current stored preferences once and fills every absent key from a default RecognitionConfig or
 * the default boxes. Stored boxes count only when the saved ROI version matches ROI_VERSION. Each
 * save runs inside one DataStore edit.
 */
package com.tornevel.subtimer.core

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.tornevel.subtimer.ui.RoiBox
import kotlinx.coroutines.flow.first

/** App-wide preferences. */
private val Context.dataStore by preferencesDataStore(name = "sub_timer_config")

/** 写入阈值：null 表示保持原值不变。 */
fun saveThresholdsEdit(preferences: MutablePreferences, luma: Float?, sat: Float?, quickZero: Float?, coreLuma: Float?, corePercentile: Float?) {
    // A null argument skips its key, so any stored value stays and an unstored key keeps reading
    // back as the default.
    if (luma != null) preferences.set(ConfigRepository.K_LUMA, luma)
    if (sat != null) preferences.set(ConfigRepository.K_SAT, sat)
    if (quickZero != null) preferences.set(ConfigRepository.K_QUICK_ZERO, quickZero)
    if (coreLuma != null) preferences.set(ConfigRepository.K_CORE_LUMA, coreLuma)
    if (corePercentile != null) preferences.set(ConfigRepository.K_CORE_PCT, corePercentile)
}

/** 识别参数与 ROI 的持久化（DataStore `sub_timer_config`）；未存的值取默认。 */
object ConfigRepository {
    /**
     * These names are the on-disk identifiers; renaming one strands the stored value and reads
     * fall back to the default.
     */
    val K_LUMA = floatPreferencesKey("luma_threshold")
    val K_SAT = floatPreferencesKey("sat_threshold")
    val K_QUICK_ZERO = floatPreferencesKey("quick_zero_luma")
    val K_CORE_LUMA = floatPreferencesKey("core_luma_threshold")
    val K_CORE_PCT = floatPreferencesKey("core_percentile")
    val K_SAMPLE_MS = longPreferencesKey("sample_ms")
    val K_CONFIRM = intPreferencesKey("confirm_frames")
    val K_MEDIAN_WIN = intPreferencesKey("median_window")
    val K_P1_LEFT = floatPreferencesKey("p1_left")
    val K_P1_RIGHT = floatPreferencesKey("p1_right")
    val K_P1_TOP = floatPreferencesKey("p1_top")
    val K_P1_BOTTOM = floatPreferencesKey("p1_bottom")
    val K_P2_LEFT = floatPreferencesKey("p2_left")
    val K_P2_RIGHT = floatPreferencesKey("p2_right")
    val K_P2_TOP = floatPreferencesKey("p2_top")
    val K_P2_BOTTOM = floatPreferencesKey("p2_bottom")
    val K_ROI_VERSION = intPreferencesKey("roi_version")
    val K_CALIBRATED = booleanPreferencesKey("calibrated")
    val K_WATCHED_SIDE = intPreferencesKey("watched_side")

    /** 当前 ROI 版本：存的 ROI 只有版本为此值时才用，否则取默认框。 */
    internal const val ROI_VERSION = 4

    /** 默认框（画面宽高的比例）：P1 在左上，P2 在右上。 */
    val DEFAULT_P1 = RoiBox(left = 0.06f, right = 0.26f, top = 0.10f, bottom = 0.15f)
    /**
     * Mirrors P1 across the vertical centre line (0.74 = 1 − 0.26) within the same 0.10–0.15
     * height band.
     */
    val DEFAULT_P2 = RoiBox(left = 0.74f, right = 0.94f, top = 0.10f, bottom = 0.15f)

    data class Snapshot(
        val config: RecognitionConfig,
        val p1: RoiBox,
        val p2: RoiBox,
        val calibrated: Boolean,
        val watchedSide: RecognitionConfig.Side,
    )

    suspend fun readSnapshot(context: Context): Snapshot {
        // first() returns the preferences as they are now, so later edits do not update a Snapshot
        // already built.
        val p = context.dataStore.data.first()
        // Each field below keeps the RecognitionConfig default unless its key is stored.
        val d = RecognitionConfig()
        val config = d.copy(
            lumaThreshold = p[K_LUMA] ?: d.lumaThreshold,
            satThreshold = p[K_SAT] ?: d.satThreshold,
            quickZeroLuma = p[K_QUICK_ZERO] ?: d.quickZeroLuma,
            coreLumaThreshold = p[K_CORE_LUMA] ?: d.coreLumaThreshold,
            corePercentile = p[K_CORE_PCT] ?: d.corePercentile,
            sampleMs = p[K_SAMPLE_MS] ?: d.sampleMs,
            confirmFrames = p[K_CONFIRM] ?: d.confirmFrames,
            medianWindow = p[K_MEDIAN_WIN] ?: d.medianWindow,
        )
        // A missing version reads as null and never equals ROI_VERSION, so boxes saved without a
        // version also fall back to the defaults.
        val current = p[K_ROI_VERSION] == ROI_VERSION
        // All four edges must be present; one missing edge discards that side's stored box, and
        // each side is checked on its own.
        fun box(l: Float?, r: Float?, t: Float?, b: Float?, default: RoiBox) =
            if (current && l != null && r != null && t != null && b != null) RoiBox(l, r, t, b) else default
        // The watched side is stored as an enum ordinal: an absent key reads as 0, the first
        // entry, and an out-of-range number such as 7 makes getOrNull return null, which falls
        // back to P1.
        return Snapshot(
            config,
            box(p[K_P1_LEFT], p[K_P1_RIGHT], p[K_P1_TOP], p[K_P1_BOTTOM], DEFAULT_P1),
            box(p[K_P2_LEFT], p[K_P2_RIGHT], p[K_P2_TOP], p[K_P2_BOTTOM], DEFAULT_P2),
            p[K_CALIBRATED] ?: false,
            RecognitionConfig.Side.entries.getOrNull(p[K_WATCHED_SIDE] ?: 0) ?: RecognitionConfig.Side.P1,
        )
    }

    /** 保存一侧的 ROI；返回是否写入成功。 */
    suspend fun saveRoi(context: Context, left: Float, right: Float, top: Float, bottom: Float, side: RecognitionConfig.Side): Boolean =
        runCatching { context.dataStore.edit { it.saveRoiEdit(side, left, right, top, bottom) } }.isSuccess

    suspend fun saveWatchedSide(context: Context, side: RecognitionConfig.Side) {
        // The actual key writes are made by SaveWatchedSideEdit, applied to the mutable
        // preferences inside this edit.
        context.dataStore.edit { SaveWatchedSideEdit(side)(it) }
    }

    suspend fun saveThresholds(context: Context, luma: Float?, sat: Float?, quickZero: Float?, coreLuma: Float?, corePercentile: Float?) {
        // All five possible writes happen in one edit, so they commit together or not at all.
        context.dataStore.edit { saveThresholdsEdit(it, luma, sat, quickZero, coreLuma, corePercentile) }
    }

    suspend fun saveTiming(context: Context, sampleMs: Long?, confirm: Int?, medianWindow: Int?) {
        context.dataStore.edit { ConfigRepositorySaveTiming(sampleMs, confirm, medianWindow)(it) }
    }

    suspend fun resetToDefaults(context: Context) {
        // The reset runs as a single edit on the same DataStore.
        context.dataStore.edit { resetPreferencesToDefaults(it) }
    }
}
