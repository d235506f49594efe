package com.ixroro.repositories.session

import com.ixroro.models.config.EventConfig
import com.ixroro.utils.Optional

import io.reactivex.functions.Function

/**
 * Retrieve the Event Config for the current event from the Optional wrapper or throw
 */
object ConfigOrThrow : Function<Optional<EventConfig>, EventConfig> {
    override fun apply(optionalConfig: Optional<EventConfig>): EventConfig {

        // An empty Optional fails the stream with this exception, so later steps never receive a
        // missing config.
        if (!optionalConfig.hasValue()) {
            throw Exception("No config for get session")
        }

        return optionalConfig.readValueSafe()
    }

}
