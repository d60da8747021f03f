/*
 * Chooses the icon that stands for a place, a category key or a category group in the UI.
 * placeIcon passes a Place's category and subclass to placeCategoryIcon, which lowercases both
 * and, for clinics and hospitals, tries subclass refinements before a flat lookup by category. Any
 * key the lookup does not know gets the generic place pin. The dentist cases share one custom
 * tooth vector, built on first use and then reused. Each key in knownPlaceCategories has its own
 * icon: dentist through the early return, the rest through the flat lookup.
 */
package com.alririx.parent.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Attractions
import androidx.compose.material.icons.filled.BakeryDining
import androidx.compose.material.icons.filled.BeachAccess
import androidx.compose.material.icons.filled.Biotech
import androidx.compose.material.icons.filled.Castle
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Factory
import androidx.compose.material.icons.filled.Fastfood
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Healing
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.LocalCafe
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.LocalPharmacy
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Museum
import androidx.compose.material.icons.filled.Park
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.RealEstateAgent
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.StoreMallDirectory
import androidx.compose.material.icons.filled.Toys
import androidx.compose.material.icons.filled.Work
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

import com.alririx.parent.shared.model.Place
import com.alririx.parent.shared.model.PlaceCategoryGroup

/** The known place category keys. */
val knownPlaceCategories = listOf(
    "restaurant", "cafe", "fast_food", "bakery",
    "shop", "supermarket", "mall",
    "pharmacy", "hospital", "clinic", "dentist",
    "school", "kindergarten",
    "park", "playground", "cinema", "gym", "sport", "historic_site", "beach",
    "museum", "entertainment",
    "hotel",
    "mosque",
    "bank", "gas_station", "beauty",
    "spa", "travel", "government",
    "real_estate", "professional", "industrial", "automotive",
    "finance", "event",
)

/** Icon for a place category group. */
fun placeGroupIcon(group: PlaceCategoryGroup): ImageVector = when (group) {
    // The when is used as an expression over the enum, so it must cover every group. A new
    // PlaceCategoryGroup constant fails to compile until it gets a branch here. ALL and OTHER both
    // fall back to the generic pin.
    PlaceCategoryGroup.ALL -> Icons.Filled.Place
    PlaceCategoryGroup.FOOD -> Icons.Filled.Restaurant
    PlaceCategoryGroup.SHOPPING -> Icons.Filled.ShoppingBag
    PlaceCategoryGroup.HEALTH -> Icons.Filled.LocalHospital
    PlaceCategoryGroup.EDUCATION -> Icons.Filled.School
    PlaceCategoryGroup.LEISURE -> Icons.Filled.Park
    PlaceCategoryGroup.HOTEL -> Icons.Filled.Hotel
    PlaceCategoryGroup.SERVICES -> Icons.Filled.Work
    PlaceCategoryGroup.OTHER -> Icons.Filled.Place
}

/** Icon for a place category; falls back to a generic place pin. `subclass`
 *  refines otherwise ambiguous categories like clinic/hospital. */
fun placeCategoryIcon(category: String, subclass: String? = null): ImageVector {
    // Lowercasing lets "Cafe" and "CAFE" match the "cafe" branch. A null subclass becomes empty,
    // so none of the substring checks below can match it.
    val key = category.lowercase()
    val sub = subclass?.lowercase().orEmpty()
    // A dentist category gets the tooth icon whatever its subclass, before the subclass checks
    // run.
    if (key == "dentist") return toothIcon
    // Only clinic and hospital are refined by subclass. Other categories go straight to the flat
    // lookup even when a subclass is given.
    if ((key == "clinic" || key == "hospital")) {
        // The checks are substring matches, and the first match wins. For example, a hospital with
        // subclass "Dental_Clinic" becomes "dental_clinic", which contains "dent", so it returns
        // the tooth before the later checks are tried.
        if (sub.contains("dent")) return toothIcon
        // Example: category "clinic" with subclass "Veterinary" is lowercased to "veterinary",
        // which contains "veterin", so the pets icon is returned.
        if (sub.contains("veterin")) return Icons.Filled.Pets
        if (sub.contains("doctor") || sub.contains("family_practice")) return Icons.Filled.HealthAndSafety
        if (sub.contains("laborator")) return Icons.Filled.Biotech
        // A clinic or hospital whose subclass matches none of these falls through to the lookup
        // below. For example, hospital with subclass "general" ends up with LocalHospital.
        if (sub.contains("physical_therapy")) return Icons.Filled.Healing
    }
    // Keys are compared exactly after lowercasing, so a key with stray spaces or an unlisted
    // category reaches else and gets the generic pin.
    return when (key) {
    "restaurant" -> Icons.Filled.Restaurant
    "cafe" -> Icons.Filled.LocalCafe
    "fast_food" -> Icons.Filled.Fastfood
    "bakery" -> Icons.Filled.BakeryDining
    "shop" -> Icons.Filled.ShoppingBag
    "supermarket" -> Icons.Filled.ShoppingCart
    "mall" -> Icons.Filled.StoreMallDirectory
    "pharmacy" -> Icons.Filled.LocalPharmacy
    "hospital" -> Icons.Filled.LocalHospital
    "clinic" -> Icons.Filled.MedicalServices
    "school" -> Icons.Filled.School
    "kindergarten" -> Icons.Filled.ChildCare
    "park" -> Icons.Filled.Park
    "playground" -> Icons.Filled.Toys
    "cinema" -> Icons.Filled.Movie
    "gym" -> Icons.Filled.FitnessCenter
    "sport" -> Icons.Filled.SportsSoccer
    "historic_site" -> Icons.Filled.Castle
    "beach" -> Icons.Filled.BeachAccess
    "museum" -> Icons.Filled.Museum
    "entertainment" -> Icons.Filled.Attractions
    "hotel" -> Icons.Filled.Hotel
    "mosque" -> Icons.Filled.Mosque
    "bank" -> Icons.Filled.AccountBalance
    "gas_station" -> Icons.Filled.LocalGasStation
    "beauty" -> Icons.Filled.ContentCut
    "spa" -> Icons.Filled.Spa
    "travel" -> Icons.Filled.Flight
    "government" -> Icons.Filled.Gavel
    "real_estate" -> Icons.Filled.RealEstateAgent
    "professional" -> Icons.Filled.Work
    "industrial" -> Icons.Filled.Factory
    "automotive" -> Icons.Filled.DirectionsCar
    "finance" -> Icons.Filled.ShowChart
    "event" -> Icons.Filled.Event
    else -> Icons.Filled.Place
    }
}

/**
 * This is the shortcut most callers use for a whole Place. It forwards the category and subclass
 * unchanged, so casing and null handling stay with placeCategoryIcon.
 */
fun placeIcon(place: Place): ImageVector =
    placeCategoryIcon(place.category, place.subclass)

/**
 * The lazy delegate builds the vector on the first dentist lookup and returns the same instance
 * afterwards. Kotlin's default lazy is synchronized, so concurrent first calls still build it
 * once.
 */
private val toothIcon: ImageVector by lazy {
    // The 24dp size and the 24-unit viewport match the Material filled icons it sits beside. The
    // path coordinates are given in that 24-by-24 space.
    ImageVector.Builder(
        name = "Tooth",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).addPath(
        pathData = PathParser().parsePathString(
            "M12 2.2c-2.1 0-3.2.9-4.5.9-1 0-1.8-.5-2.6.2C3.5 4.5 3.3 6.6 3.9 8.4c.4 1.2.6 2 .7 3.6.1 1.5.4 3.1.8 4.6.4 1.5.9 2.9 1.7 3.6.5.5 1.1.6 1.6.3.5-.3.8-.9 1-1.8.2-.9.4-2.2.6-2.8.2-.6.6-1 1.7-1s1.5.4 1.7 1c.2.6.4 1.9.6 2.8.2.9.5 1.5 1 1.8.5.3 1.1.2 1.6-.3.8-.7 1.3-2.1 1.7-3.6.4-1.5.7-3.1.8-4.6.1-1.6.3-2.4.7-3.6.6-1.8.4-3.9-1-5.1-.8-.7-1.6-.2-2.6-.2-1.3 0-2.4-.9-4.5-.9z"
        ).toNodes(),
        // Filled like the Material icons beside it, so the icon's tint colours the tooth.
        fill = SolidColor(Color.Black),
        pathFillType = PathFillType.NonZero,
    ).build()
}
