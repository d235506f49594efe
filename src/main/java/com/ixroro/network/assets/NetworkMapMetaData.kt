package com.ixroro.network.assets

// Metadata about the map
data class NetworkMapMetaData(
        val location : String,
        val center : List<Double?>? = emptyList(),
        val tz : String,
        val tz_offset : Double,
        val status : String,
        val starts : Long, // data map epoch start
        val ends : Long, // data  map epoch end
)
