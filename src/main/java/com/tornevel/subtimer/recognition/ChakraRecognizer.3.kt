package com.tornevel.subtimer.recognition

class ChakraRecognizer {
    /** Even 1/4 split of the width into (start, end) slots. */
    private fun evenSplitSlots(w: Int): List<Pair<Int, Int>> {
        val f = w / 4f
        return (0 until 4).map { i ->
            val start = (i * f).toInt().coerceIn(0, w - 1)
            // Forces each slot at least one wide; w=10 gives 0-2, 2-5, 5-7, 7-10.
            val end = ((i + 1) * f).toInt().coerceIn(start + 1, w)
            start to end
        }
    }
}
