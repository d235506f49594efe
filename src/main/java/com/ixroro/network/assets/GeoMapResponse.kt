package com.ixroro.network.assets

/**
 * A map's features and metadata, sent without a result envelope.
 */
data class GeoMapResponse(
    val features: List<NetworkMapFeature>,
    val metaData: NetworkMapMetaData,
)
