package com.alririx.parent.ui

import com.alririx.parent.shared.model.PlaceMedia

class PlaceMediaSortOrderComparator : Comparator<PlaceMedia> {
    override fun compare(a: PlaceMedia, b: PlaceMedia): Int {
        // Ascending sortOrder. Ties return 0, so stable sorts keep input order.
        return compareValues(a.sortOrder, b.sortOrder)
    }
}
