package com.zenlevan.app.coach

/**
 * Declarative spec for one exercise. The [countAngle] drives rep counting;
 * [extract] pulls named metrics from the body; [rules] judge each frame and
 * each rep.
 */
class ExerciseDef(
    val key: String,
    val name: String,
    val countAngle: String,     // metric name used for rep counting
    val flexMax: Float,
    val extMin: Float,
    val attemptMax: Float,
    val minRepSeconds: Float,
    val extract: (Body) -> Map<String, Float>,
    val rules: List<Rule>
)
