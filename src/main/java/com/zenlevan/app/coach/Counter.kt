/*
 * Two file-private durations in seconds: 0.15 and 0.35.
 */
package com.zenlevan.app.coach

private const val ATTEMPT_FLEX_SECONDS = 0.15f
private const val MIN_FLEX_SECONDS = 0.35f
