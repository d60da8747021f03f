package com.alririx.parent.ui.components

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import kotlin.math.atan2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Angle helpers and the snap of the focus orbit. Angles are in degrees, measured clockwise on
 * screen (y grows downward), so dragging clockwise raises the rotation.
 */

/** Angle of [point] around [center], in -180..180. */
internal fun angleDegrees(point: Offset, center: Offset): Float =
    Math.toDegrees(atan2(point.y - center.y, point.x - center.x).toDouble()).toFloat()

/** The same angle in 0 until 360. */
internal fun normalizeDegrees(degrees: Float): Float = ((degrees % 360f) + 360f) % 360f

/** The signed turn from [from] to [to] the short way round, in -180..180. */
internal fun shortestDelta(from: Float, to: Float): Float {
    val delta = normalizeDegrees(to - from)
    return if (delta > 180f) delta - 360f else delta
}

/**
 * Turns the orbit to [target] the short way (at once when motion is reduced), replacing any snap
 * still running, then ticks the haptics and reports the settled rotation.
 */
internal fun startSnap(
    scope: CoroutineScope,
    snapJob: MutableState<Job?>,
    reduceMotion: Boolean,
    haptics: HapticFeedback,
    rotationDegrees: MutableFloatState,
    currentOnRotationChanged: State<(Float) -> Unit>,
    target: Float,
) {
    snapJob.value?.cancel()
    val end = normalizeDegrees(target)
    snapJob.value = scope.launch {
        if (!reduceMotion) {
            val start = rotationDegrees.floatValue
            animate(start, start + shortestDelta(start, end), animationSpec = tween(260)) { value, _ ->
                rotationDegrees.floatValue = normalizeDegrees(value)
            }
        }
        rotationDegrees.floatValue = end
        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        currentOnRotationChanged.value(end)
    }
}
