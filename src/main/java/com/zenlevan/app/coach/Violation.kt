/*
 * One failed form rule: key, message, measured value and threshold.
 */
package com.zenlevan.app.coach

data class Violation(val key: String, val message: String, val value: Float, val threshold: Float)
