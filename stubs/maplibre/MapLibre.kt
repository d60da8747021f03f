// Stand-in for MapLibre's entry point, org.maplibre.android.MapLibre (maplibre android-sdk), whose
// getInstance loads the native renderer, which this host can't load (UnsatisfiedLinkError). Only the
// members the app's compiled code calls: MapLibre.getInstance(Context) in ParentApplication. Built
// with the tests only: target/test-classes comes before target/classes (where aar-prep.sh unpacks the
// real class) on the test class path, so the tests and the start get this one; the app itself still
// compiles against the real library.
package org.maplibre.android

import android.content.Context

class MapLibre private constructor(val context: Context) {
    companion object {
        /** Nothing native is loaded. A new instance each call, so no test keeps an earlier test's Application. */
        @JvmStatic
        fun getInstance(context: Context): MapLibre = MapLibre(context.applicationContext)
    }
}
