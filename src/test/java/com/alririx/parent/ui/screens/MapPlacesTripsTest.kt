/*
 * Runs the map, places, directory, partner offer and trips screens under Robolectric on a tall
 * French screen. The private family helper registers a parent and creates the named children in
 * order, with pairing codes for those marked paired. It then signs a fresh view model in and waits
 * for all of them. mapShown digs the MapLibre map out of the view tree, so tests can poll its
 * markers, polylines and camera after the listed text has appeared.
 */
package com.alririx.parent.ui.screens

import android.view.View
import android.view.ViewGroup
import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.show
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.shared.session.MemoryTokenStore
import com.alririx.parent.ui.ParentViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The map, places and trips screens against the server stand-in (a tall screen, so every row is composed). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h2600dp")
class MapPlacesTripsTest {

    @get:Rule
    val app = AppHarness()
    /**
     * One probe per test; some tests show several screens on it in turn.
     */
    private val screen = ScreenProbe(app)

    /** A signed-in parent whose children are on the server; [paired] children have the seed's phone. */
    private fun family(vararg children: Pair<String, Boolean>): Pair<ParentViewModel, List<String>> {
        // Children are created in argument order, each born 2015, so ids[i] belongs to the i-th
        // pair.
        val ids = runBlocking {
            val api = KtorParentApi(app.server.baseUrl, MemoryTokenStore())
            api.register("famille@example.org", "secret-123", "Parent")
            children.map { (name, paired) ->
                api.createChild(CreateChildRequest(name, 2015, "confetti")).id.also { if (paired) api.pairingCode(it) }
            }
        }
        val model = app.viewModel()
        // Login is sent only once session restoring has finished.
        app.awaitUntil { !model.auth.value.restoring }
        model.login("famille@example.org", "secret-123")
        // Waits on the count only, not on device state.
        app.awaitUntil { model.children.value.size == children.size }
        return model to ids
    }

    private fun mapShown(): MapLibreMap {
        // Depth-first search for the first MapView; a view that is neither a map nor a group ends
        // its branch.
        fun find(view: View): MapView? = view as? MapView ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) }
        }
        // Fails with "no map shown" when no MapView is present.
        return checkNotNull(find(screen.activity.window.decorView)) { "no map shown" }.map
    }

    /**
     * Only onPairing is passed through; the other callbacks do nothing.
     */
    private fun mapScreen(model: ParentViewModel, onPairing: (String) -> Unit = {}) = screen.show(model) {
        MapScreen(model, onBack = {}, onChildSelected = {}, onAlerts = {}, onPlaces = {}, onAddChild = {}, onPairing = onPairing)
    }

    @Test
    fun theChildrensLastPositionsAndALocationRequest() {
        // The first child has a phone and the second does not; the end of the test relies on this.
        val (model, ids) = family("Lina" to true, "Adam" to false)
        var pairing: String? = null
        mapScreen(model) { pairing = it }
        screen.awaitText("Vu ")
        screen.awaitText("36.8065, 10.1815")
        val map = mapShown()
        // Polled until a marker exists; the first marker and the camera target must both sit at
        // the listed position.
        app.awaitUntil { map.markers.size >= 1 }
        assertEquals(LatLng(36.8065, 10.1815), map.markers.first().getPosition())
        assertEquals(LatLng(36.8065, 10.1815), map.cameraPosition.target)

        screen.click("Localiser")
        screen.awaitText("Localisation en cours…")
        // mapStates is keyed by child id; getValue throws if the first child has no entry.
        assertTrue(model.mapStates.value.getValue(ids[0]).requesting)

        screen.click("Adam")
        screen.awaitText("Aucun téléphone associé.")
        screen.click("Associer un téléphone")
        // The pairing callback received the unpaired child's id.
        assertEquals(ids[1], pairing)
    }

    @Test
    fun aDaysJourneyWithItsStaysAndTrips() {
        val (model, _) = family("Lina" to true)
        mapScreen(model)
        screen.awaitText("Vu ")
        screen.click("Journée")
        screen.awaitText("Journée de Lina")
        screen.awaitText("1 trajets · 2 arrêts · 2,3 km")
        screen.awaitText("Sur place : Maison")
        screen.awaitText("Trajet de 2,3 km")
        screen.awaitText("Sur place : École Ibn Khaldoun")
        assertTrue(screen.shows("07:40 – 08:05"))
        // At noon the morning trip is drawn whole (halo and line), and Lina sits at school.
        val map = mapShown()
        // Two polylines, halo and line, for the one trip; its last point is the end of the last
        // polyline.
        app.awaitUntil { map.polylines.size == 2 }
        assertEquals(LatLng(36.819, 10.166), map.polylines.last().getPoints().last())
    }

    @Test
    fun placesListedCreatedAndEditedWithTheirWindowsThenDeleted() {
        val (model, ids) = family("Lina" to true)
        screen.show(model) { PlacesScreen(model, ids[0], onBack = {}, onOpenPairingWizard = {}) }
        screen.awaitText("Aucun lieu pour l'instant")

        screen.click("Ajouter un lieu")
        screen.awaitText("Nouveau lieu")
        screen.type("Nom du lieu", "Maison")
        screen.click("Ajouter un créneau")
        screen.awaitText("Créneau 1")
        // The new window starts at 08:00, as the saved row later shows, so an end of 07:00 is
        // refused and nothing is stored; 12:00 then passes.
        screen.type("Fin", "07:00")
        screen.click("Enregistrer")
        screen.awaitText("Un créneau doit finir après son début (HH:MM).")
        assertTrue(model.places.value.places.isEmpty())

        screen.type("Fin", "12:00")
        screen.click("Enregistrer")
        screen.awaitText("Lun 08:00–12:00")
        // The saved place has latitude 36.8065, the same as the position listed in the map test,
        // compared with zero tolerance.
        assertEquals(36.8065, model.places.value.places.single().latitude, 0.0)

        screen.click("Modifier")
        screen.awaitText("Modifier le lieu")
        screen.type("Nom du lieu", "Maison de Lina")
        screen.click("Enregistrer")
        screen.awaitText("Maison de Lina")

        screen.click("Supprimer")
        screen.awaitText("Supprimer « Maison de Lina » ?")
        // The first click asks for confirmation; this one deletes.
        screen.click("Supprimer le lieu")
        screen.awaitText("Aucun lieu pour l'instant")
        screen.click("Voir les supprimés")
        // Deleted places stay listable and are marked as deleted.
        screen.awaitText("Supprimé")
    }

    @Test
    fun theDirectorySearchedFilteredByCategoryAndAPlacesDetail() {
        val (model, _) = family("Lina" to true)
        mapScreen(model)
        screen.awaitText("Vu ")
        screen.click("Annuaire des lieux")
        screen.awaitText("Parc du Belvédère")
        val map = mapShown()
        app.awaitUntil { map.markers.any { it.getTitle() == "Parc du Belvédère" } }

        // A query with no match empties the list; the lower-case "belv" then finds the park again,
        // so search ignores case.
        screen.type("Rechercher un lieu", "zzz")
        screen.awaitText("Aucun lieu trouvé")
        screen.type("Rechercher un lieu", "belv")
        screen.awaitText("Parc du Belvédère")

        // Education on top of the search leaves nothing; clearing the filters and choosing leisure
        // brings the park back.
        screen.click("Éducation")
        screen.awaitText("Aucun lieu trouvé")
        screen.click("Effacer les filtres")
        screen.click("Loisirs")
        screen.awaitText("Parc du Belvédère")
        // The leisure chip selects every category of the LEISURE group.
        assertEquals(PlaceCategoryGroupLeisure, model.directory.value.selectedCategories)

        screen.click("Détails")
        screen.awaitText("Parc · Vérifié")
        screen.awaitText("L'entrée du parc")
    }

    @Test
    fun aPartnerOfferNearTheChild() {
        val (model, _) = family("Lina" to true)
        mapScreen(model)
        screen.awaitText("Glace offerte au Belvédère")
        val map = mapShown()
        // Polled until two markers are on the map before the offer is opened.
        app.awaitUntil { map.markers.size == 2 }
        screen.click("Glace offerte au Belvédère")
        screen.awaitText("Gelateria du Parc")
        assertTrue(screen.shows("Valable une fois par enfant."))
        assertTrue(screen.shows("Une boule offerte pour deux achetées."))
        // The sheet closes through the control labelled "Close".
        screen.click("Close")
        app.awaitUntil { !screen.shows("Gelateria du Parc") }
    }

    @Test
    fun tripsListedWithMoreLoadedAndOneTripsDetail() {
        val (model, ids) = family("Lina" to true)
        var opened: Pair<String, String>? = null
        screen.show(model) { TripsScreen(model, ids[0], onBack = {}, onOpenTrip = { child, trip -> opened = child to trip }) }
        screen.awaitText("Voir plus de trajets")
        // The first load holds 10 trips; loading more brings 14 and removes the button, so no
        // further page is offered.
        assertEquals(10, model.trips.value.trips.size)
        screen.click("Voir plus de trajets")
        app.awaitUntil { !screen.shows("Voir plus de trajets") }
        assertEquals(14, model.trips.value.trips.size)

        screen.click("École Ibn Khaldoun → Maison")
        val (child, trip) = checkNotNull(opened)
        // Opens the detail of the trip id the list handed over, on the same probe.
        screen.show(model) { TripDetailScreen(model, child, trip, onBack = {}) }
        screen.awaitText("Vitesse moyenne")
        assertTrue(screen.shows("Trajet : Aujourd'hui"))
        assertTrue(screen.shows("2,4 km"))
        assertTrue(screen.shows("6 km/h"))
        app.awaitUntil { mapShown().polylines.size == 2 }
    }

    @Test
    fun aChildWithoutAPhoneAndAnUnknownTrip() {
        // Here the unpaired child comes first, so ids[0] has no phone and ids[1] has one.
        val (model, ids) = family("Adam" to false, "Lina" to true)
        var pairing: String? = null
        screen.show(model) { PlacesScreen(model, ids[0], onBack = {}, onOpenPairingWizard = { pairing = it }) }
        screen.awaitText("Associez son téléphone pour définir des lieux.")
        screen.click("Associer un téléphone")
        assertEquals(ids[0], pairing)

        screen.show(model) { TripsScreen(model, ids[0], onBack = {}, onOpenTrip = { _, _ -> }) }
        screen.awaitText("Associez son téléphone pour suivre ses trajets.")

        // A paired child with an id that names no trip shows the load error, and loading must have
        // ended.
        screen.show(model) { TripDetailScreen(model, ids[1], "2000-01-01_t-9", onBack = {}) }
        screen.awaitText("Impossible de charger ce trajet.")
        assertFalse(model.tripDetail.value.loading)
    }

    private companion object {
        /**
         * The LEISURE group's category list, compared with the directory's selected categories.
         */
        val PlaceCategoryGroupLeisure = com.alririx.parent.shared.model.PlaceCategoryGroup.LEISURE.categories
    }
}
