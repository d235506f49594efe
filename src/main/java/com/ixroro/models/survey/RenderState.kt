/*
 * The survey's render state; fromString gives Default only for exactly "default", and Hidden for
 * null or any other string.
 */
package com.ixroro.models.survey

/**
 * Only Default shows the survey; any other state hides it.
 */
sealed class RenderState(val state: String) {
    object Default : RenderState("default")
    object Hidden : RenderState("hidden")

    companion object {
        fun fromString(state: String?): RenderState = if (state == Default.state) Default else Hidden
    }
}
