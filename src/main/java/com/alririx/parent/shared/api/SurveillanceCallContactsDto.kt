package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceCallContacts
import kotlinx.serialization.Serializable

/** Paged list of surveillance call contacts. */
@Serializable
data class SurveillanceCallContactsDto(
    val total: Int = 0,
    val limit: Int = 50,
    val offset: Int = 0,
    val contacts: List<SurveillanceCallContactDto> = emptyList(),
) {
    /**
     * Keeps total and the mapped contacts but drops limit and offset, so the domain object loses
     * its page position.
     */
    fun toDomain() = SurveillanceCallContacts(
        total = total,
        contacts = contacts.map { it.toDomain() },
    )
}
