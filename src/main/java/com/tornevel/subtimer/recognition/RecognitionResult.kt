/*
 * Models a recognition outcome: a count with slot states, or a failure reason.
 */
package com.tornevel.subtimer.recognition

sealed interface RecognitionResult {
    data class Ok(val count: Int, val slots: List<SlotState>) : RecognitionResult
    data class Failed(val reason: String) : RecognitionResult
}
