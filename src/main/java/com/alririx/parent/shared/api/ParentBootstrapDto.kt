/*
 * Decodes the bootstrap payload with kotlinx.serialization, defaulting absent fields to empty or
 * null, and maps it to the ParentBootstrap domain model.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class ParentBootstrapDto(
    val children: List<ChildDto> = emptyList(),
    val devices: Map<String, List<DeviceDto>> = emptyMap(),
    val locations: Map<String, LocationDto?> = emptyMap(),
    val alerts: ParentBootstrapAlertsDto? = null,
) {
    /**
     * errors comes from the caller, not the payload, and passes through unchanged.
     */
    fun toDomain(errors: Map<String, String>): ParentBootstrap {
        return ParentBootstrap(
            children = children.map { it.toDomain() },
            devices = devices.mapValues { (_, value) -> value.map { it.toDomain() } },
            locations = locations.mapValues { (_, value) -> value?.toDomain() },
            alerts = alerts?.toDomain(),
            errors = errors,
        )
    }
}
