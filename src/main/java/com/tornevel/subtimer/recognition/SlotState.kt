package com.tornevel.subtimer.recognition

/** One chakra slot as the recognizer sees it. */
enum class SlotState { DARK, ORANGE, LIT }
