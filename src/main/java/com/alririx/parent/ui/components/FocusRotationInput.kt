/*
 * Turns a one-finger drag around the component's center into rotation of the orbit. Each gesture
 * measures the pointer's angle around the center. It sets rotationDegrees to the rotation captured
 * at press time plus the angle change since the press. On release it rounds that value to a
 * multiple of step and passes the target to startSnap. snapJob is shared with startSnap, so a new
 * drag can cancel a pending snap.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

import kotlin.math.hypot
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal suspend fun PointerInputScope.focusRotationInput(
    specs: List<OrbitSpec>,
    featuresExpanded: MutableState<Boolean>,
    step: Float,
    rotationDegrees: MutableFloatState,
    snapJob: MutableState<Job?>,
    scope: CoroutineScope,
    reduceMotion: Boolean,
    haptics: HapticFeedback,
    currentOnRotationChanged: State<(Float) -> Unit>
) {
    // This is checked once when the input block starts, not on each gesture; if it returns here,
    // no rotation is handled until the block runs again.
    if (!featuresExpanded.value || specs.size < 2) return
    awaitEachGesture {
        // Because requireUnconsumed is false, a press that a bubble has already consumed can still
        // start a rotation.
        val down = awaitFirstDown(requireUnconsumed = false)
        val center = Offset(size.width / 2f, size.height / 2f)
        val startAngle = angleDegrees(down.position, center)
        val startRotation = rotationDegrees.floatValue
        var dragging = false
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Main)
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) break
            val dx = change.position.x - down.position.x
            val dy = change.position.y - down.position.y
            // Moves shorter than 6dp are neither applied nor consumed, so taps still reach the
            // bubbles.
            if (!dragging && hypot(dx, dy) < 6.dp.toPx()) continue
            if (!dragging) {
                dragging = true
                snapJob.value?.cancel()
            }
            val angle = angleDegrees(change.position, center)
            rotationDegrees.floatValue =
                normalizeDegrees(startRotation + shortestDelta(startAngle, angle))
            change.consume()
        }
        if (dragging) {
            // For example, step 45 and rotation 100 give 100/45 ≈ 2.22, which rounds to 2, so the
            // target is 90.
            val target = (rotationDegrees.floatValue / step).roundToInt() * step
            startSnap(scope, snapJob, reduceMotion, haptics, rotationDegrees, currentOnRotationChanged, target)
        }
    }
}
