/*
 * Pairs event search items with discovery sections; neither list has a default.
 */
package com.ixroro.network.event.discovery

import com.ixroro.network.event.NetworkEventSearchItem

data class NetworkDiscoveryData(
    val events: List<NetworkEventSearchItem>,
    val sections: List<NetworkEventDiscoverySection>
)
