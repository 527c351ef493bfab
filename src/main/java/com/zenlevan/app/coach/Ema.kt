/*
 * Smooths each metric on its own. It starts from the metric's first value and forgets a metric
 * that is absent or NaN in a frame.
 */
package com.zenlevan.app.coach

/** Per-metric exponential moving average. */
class Ema(val alpha: Float = 0.3f) {
    private val state = HashMap<String, Float>()

    fun apply(values: Map<String, Float>): Map<String, Float> {
        val out = HashMap<String, Float>(values.size)
        for ((k, v) in values) {
            // A NaN value is left out of the output, so retainAll clears its state and the next
            // value starts fresh.
            if (v.isNaN()) continue
            val prev = state[k] ?: v
            // With alpha 0.3, prev 100 and v 80: 24 + 70 = 94.
            val sm = alpha * v + (1f - alpha) * prev
            state[k] = sm
            out[k] = sm
        }
        // drop metrics that vanished this frame
        state.keys.retainAll(out.keys)
        return out
    }

    fun reset() = state.clear()
}
