/*
 * Reads the device's current position. When one is available, it formats the position as text and
 * passes it with a map link to the caller's callback; otherwise it only shows a failure toast.
 */
package com.rallerex.roktobondhu.ui.screens

import android.content.Context
import android.widget.Toast
import com.rallerex.roktobondhu.utils.LocationHelper

/**
 * Hands the detected position's text and map link to onResult.
 */
suspend fun detectLocation(
    context: Context,
    onResult: (locationText: String, mapLink: String) -> Unit
) {
    val location = LocationHelper.getCurrentLocation(context)
    if (location != null) {
        // Each coordinate is rounded to four decimals, so 23.810332 becomes "23.8103".
        val locationText = String.format(
            "Lat: %.4f, Lng: %.4f",
            location.latitude,
            location.longitude
        )
        onResult(locationText, LocationHelper.getGoogleMapsLink(location))
        Toast.makeText(context, "Location detected", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Could not get location", Toast.LENGTH_SHORT).show()
    }
}
