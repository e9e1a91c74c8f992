package com.rallerex.roktobondhu.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager

object LocationHelper {

    /**
     * The newest fix known to the enabled providers, or null when none has one. The caller must
     * hold ACCESS_FINE_LOCATION.
     */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(context: Context): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }

    fun getGoogleMapsLink(location: Location): String =
        "https://www.google.com/maps?q=${location.latitude},${location.longitude}"
}
