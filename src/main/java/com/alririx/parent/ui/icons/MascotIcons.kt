/*
 * Defines the app's icon set as properties of one object, so each vector is built once when the
 * object is first used. Each icon passes SVG-style path strings to strokeIcon or solidIcon, and
 * the block's calls to outline and fill decide how it is painted. Star, Sparkle, Settings and
 * Crown use only fill. Record mixes a stroked ring with a filled dot, and the rest use only
 * outline.
 */
package com.alririx.parent.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * AlriRix icon set. Drawn at a 24x24 unit viewport with a 1.8 rounded
 * stroke by default, so every symbol the parent UI uses is defined once.
 */
object MascotIcons {

    val Pin: ImageVector = strokeIcon("MkPin") {
        outline("M12 21s7-6.1 7-11a7 7 0 1 0-14 0c0 4.9 7 11 7 11Z")
        // A full circle is drawn as two half arcs because an arc whose start and end are the same
        // point draws nothing. Here the arcs run from (9.5,10) to (14.5,10) and back, giving
        // radius 2.5 around (12,10).
        outline("M9.5 10a2.5 2.5 0 1 0 5 0a2.5 2.5 0 1 0-5 0Z")
    }
    val Route: ImageVector = strokeIcon("MkRoute") {
        outline("M5 19c6 0 4-6 8-6s2-6 6-6")
        // Two half arcs from (2.8,19) to (7.2,19) and back make a circle of radius 2.2 centred at
        // (5,19), at the start of the route line.
        outline("M2.8 19a2.2 2.2 0 1 0 4.4 0a2.2 2.2 0 1 0-4.4 0Z")
        outline("M16.8 7a2.2 2.2 0 1 0 4.4 0a2.2 2.2 0 1 0-4.4 0Z")
    }
    val Camera: ImageVector = strokeIcon("MkCamera") {
        outline("M6 6h6a3 3 0 0 1 3 3v6a3 3 0 0 1-3 3H6a3 3 0 0 1-3-3V9a3 3 0 0 1 3-3Z")
        // The lens is left open, with no Z, so its ends meet the body's right edge at x 15 instead
        // of closing a stroked seam.
        outline("M15 10l6-3v10l-6-3")
    }
    val Mic: ImageVector = strokeIcon("MkMic") {
        outline("M12 3a3 3 0 0 1 3 3v4a3 3 0 0 1-6 0V6a3 3 0 0 1 3-3Z")
        // One string holds two subpaths: a lower arc of radius 7 from (5,11) to (19,11), then a
        // stem from y 18 to 21.
        outline("M5 11a7 7 0 0 0 14 0M12 18v3")
    }
    val Screen: ImageVector = strokeIcon("MkScreen") {
        outline("M4 5.5h16v10.5H4z")
        outline("M9 20h6M12 16v4")
    }
    val Shield: ImageVector = strokeIcon("MkShield") {
        outline("M12 3l7 3v5c0 4.5-3 7.5-7 9-4-1.5-7-4.5-7-9V6l7-3Z")
        outline("M9 12l2 2 4-4")
    }
    val Bell: ImageVector = strokeIcon("MkBell") {
        outline("M18 8a6 6 0 0 0-12 0c0 7-3 7-3 9h18c0-2-3-2-3-9")
        outline("M10 21h4")
    }

    val Star: ImageVector = solidIcon("MkStar") {
        fill("M12 3l2.6 5.3 5.9.9-4.3 4.1 1 5.8-5.2-2.7-5.2 2.7 1-5.8-4.3-4.1 5.9-.9L12 3Z")
    }
    val Sparkle: ImageVector = solidIcon("MkSparkle") {
        fill("M12 2l2.1 6.1L20 10l-5.9 1.9L12 18l-2.1-6.1L4 10l5.9-1.9L12 2Z")
        // The smaller sparkle at (19,19.5) is filled at alpha 0.7 so it reads lighter than the
        // main one.
        fill("M19 16l.9 2.6 2.6.9-2.6.9L19 23l-.9-2.6-2.6-.9 2.6-.9L19 16Z", alpha = 0.7f)
    }
    val Grid: ImageVector = strokeIcon("MkGrid") {
        outline("M5.6 4h2.8A1.6 1.6 0 0 1 10 5.6v2.8A1.6 1.6 0 0 1 8.4 10H5.6A1.6 1.6 0 0 1 4 8.4V5.6A1.6 1.6 0 0 1 5.6 4Z")
        outline("M15.6 4h2.8A1.6 1.6 0 0 1 20 5.6v2.8A1.6 1.6 0 0 1 18.4 10h-2.8A1.6 1.6 0 0 1 14 8.4V5.6A1.6 1.6 0 0 1 15.6 4Z")
        outline("M5.6 14h2.8A1.6 1.6 0 0 1 10 15.6v2.8A1.6 1.6 0 0 1 8.4 20H5.6A1.6 1.6 0 0 1 4 18.4v-2.8A1.6 1.6 0 0 1 5.6 14Z")
        // This corner uses relative commands but traces the same rounded square as the three
        // absolute ones.
        outline("M15.6 14h2.8a1.6 1.6 0 0 1 1.6 1.6v2.8a1.6 1.6 0 0 1-1.6 1.6h-2.8a1.6 1.6 0 0 1-1.6-1.6v-2.8a1.6 1.6 0 0 1 1.6-1.6Z")
    }
    val Settings: ImageVector = solidIcon("MkSettings") {
        fill(
            "M19.14 12.94c.04-.3.06-.61.06-.94s-.02-.64-.07-.94l2.03-1.58a.49.49 0 0 0 .12-.61l-1.92-3.32a.49.49 0 0 0-.59-.22l-2.39.96a7.03 7.03 0 0 0-1.62-.94l-.36-2.54a.48.48 0 0 0-.48-.41h-3.84a.48.48 0 0 0-.48.41l-.36 2.54c-.59.24-1.13.56-1.62.94l-2.39-.96a.49.49 0 0 0-.59.22L2.74 8.87c-.12.21-.08.46.12.61l2.03 1.58c-.05.3-.09.63-.09.94s.02.64.07.94l-2.03 1.58a.49.49 0 0 0-.12.61l1.92 3.32c.12.22.37.29.59.22l2.39-.96c.5.38 1.03.7 1.62.94l.36 2.54c.05.24.24.41.48.41h3.84c.24 0 .44-.17.48-.41l.36-2.54c.59-.24 1.13-.56 1.62-.94l2.39.96c.22.08.47 0 .59-.22l1.92-3.32a.49.49 0 0 0-.12-.61l-2.01-1.58ZM12 15.6A3.6 3.6 0 1 1 12 8.4a3.6 3.6 0 0 1 0 7.2Z",
            evenOdd = true,
        )
    }
    val Back: ImageVector = strokeIcon("MkBack") {
        // At 2.2 units, the back, chevron and close strokes are heavier than the 1.8 default.
        outline("M15 6l-6 6 6 6", strokeWidth = 2.2f)
    }
    val ChevronRight: ImageVector = strokeIcon("MkChevron") {
        outline("M9 6l6 6-6 6", strokeWidth = 2.2f)
    }
    val ArrowRight: ImageVector = strokeIcon("MkArrow") {
        outline("M5 12h14M13 6l6 6-6 6", strokeWidth = 2.0f)
    }

    val Battery: ImageVector = strokeIcon("MkBattery") {
        outline("M5 8h12a2 2 0 0 1 2 2v5a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-5a2 2 0 0 1 2-2Z")
        outline("M21 11v3")
        // Three charge bars at x 6, 9 and 12 fill part of the body, which spans x 3 to 19.
        outline("M6 11v3M9 11v3M12 11v3")
    }
    val Lock: ImageVector = strokeIcon("MkLock") {
        outline("M7.5 10h9a2.5 2.5 0 0 1 2.5 2.5v5a2.5 2.5 0 0 1-2.5 2.5h-9A2.5 2.5 0 0 1 5 17.5v-5A2.5 2.5 0 0 1 7.5 10Z")
        outline("M8 10V7a4 4 0 0 1 8 0v3")
    }
    val Check: ImageVector = strokeIcon("MkCheck") {
        outline("M5 12.5l4.2 4.2L19 7", strokeWidth = 2.4f)
    }
    val Close: ImageVector = strokeIcon("MkClose") {
        outline("M6 6l12 12M18 6L6 18", strokeWidth = 2.2f)
    }
    val Record: ImageVector = strokeIcon("MkRecord") {
        outline("M4 12a8 8 0 1 0 16 0a8 8 0 1 0-16 0Z")
        // The filled dot of radius 3.2 sits inside the stroked ring of radius 8, both centred at
        // (12,12).
        fill("M8.8 12a3.2 3.2 0 1 0 6.4 0a3.2 3.2 0 1 0-6.4 0Z")
    }
    val Switch: ImageVector = strokeIcon("MkSwitch") {
        outline("M4 9a8 8 0 0 1 13.6-3.6L20 8")
        outline("M20 3v5h-5")
        // Each arc ends in an arrowhead from the next subpath, and the two arrowheads point around
        // the circle in opposite directions.
        outline("M20 15a8 8 0 0 1-13.6 3.6L4 16")
        outline("M4 21v-5h5")
    }
    val Moon: ImageVector = strokeIcon("MkMoon") {
        // An arc of radius 8.5 runs from (20,14.5) to (9.5,4). A large arc returns to the start,
        // and the overlap between them forms the crescent.
        outline("M20 14.5A8.5 8.5 0 0 1 9.5 4 8.5 8.5 0 1 0 20 14.5Z")
    }
    val Hand: ImageVector = strokeIcon("MkHand") {
        outline("M9 11V5.5a1.5 1.5 0 0 1 3 0V10")
        outline("M12 10V4.5a1.5 1.5 0 0 1 3 0V10")
        outline("M15 10V6.5a1.5 1.5 0 0 1 3 0V14c0 4-2.5 7-6.5 7S6 18 6 14v-2.5a1.5 1.5 0 0 1 3 0V13")
    }
    val Crown: ImageVector = solidIcon("MkCrown") {
        fill("M4 8l4 3 4-6 4 6 4-3v9H4V8Z")
    }
    val Home: ImageVector = strokeIcon("MkHome") {
        outline("M4 11l8-7 8 7")
        outline("M6 10v10h12V10")
        outline("M10 20v-5h4v5")
    }
    val School: ImageVector = strokeIcon("MkSchool") {
        // All three parts use 1.7 units.
        outline("M3 9l9-5 9 5-9 5-9-5Z", strokeWidth = 1.7f)
        outline("M7 11v5c3 2 7 2 10 0v-5", strokeWidth = 1.7f)
        outline("M21 9v6", strokeWidth = 1.7f)
    }
    val Plus: ImageVector = strokeIcon("MkPlus") {
        outline("M12 5v14M5 12h14", strokeWidth = 2.0f)
    }
    val Minus: ImageVector = strokeIcon("MkMinus") {
        // This is the horizontal bar of Plus without the vertical one.
        outline("M5 12h14", strokeWidth = 2.0f)
    }
}
