/*
 * Wraps ConfigRepository.readSnapshot as a suspend extension callable from any coroutine scope.
 */
package com.tornevel.subtimer.core

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadBlockingSnapshot(context: Context): ConfigRepository.Snapshot =
  ConfigRepository.readSnapshot(context)
