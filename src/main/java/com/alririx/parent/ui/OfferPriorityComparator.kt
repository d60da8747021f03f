/*
 * Sorts partner offers by descending priority, so an offer with priority 3 precedes one with 1.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.PartnerOffer

internal class OfferPriorityComparator : Comparator<PartnerOffer> {
    override fun compare(a: PartnerOffer, b: PartnerOffer): Int = b.priority.compareTo(a.priority)
}
