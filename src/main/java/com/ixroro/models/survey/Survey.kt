package com.ixroro.models.survey

/**
 * The feedback survey of a session; feedback is null when it asks for no comment.
 */
data class Survey(
    val renderState: RenderState,
    val header: Header,
    val rating: Rating,
    val feedback: Feedback?,
)
