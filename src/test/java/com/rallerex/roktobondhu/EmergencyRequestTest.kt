/*
 * Tests the emergency request screen end to end: filling the form, the confirm dialog, the SMS
 * intent that gets started, and how the saved contact, the map-link setting and a detected
 * location change the message. Helpers fill the form, read the preview dialog's text and grant the
 * location permission before tapping Detect Location. Each test starts from AppTest's cleared
 * donors and settings.
 */
package com.rallerex.roktobondhu

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.rallerex.roktobondhu.data.local.SettingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class EmergencyRequestTest : AppTest() {
    /**
     * Reads the same DataStore the app writes, to confirm what was actually saved.
     */
    private val settings = SettingsDataStore(app)

    /**
     * Fills the four fields a request needs. Dhaka matches the default district of AppTest.donor.
     */
    private fun fillRequest() {
        pick("Blood Group", "B+")
        pick("District", "Dhaka")
        compose.onNodeWithText("Hospital Name").performTextInput("Dhaka Medical")
        compose.onNodeWithText("Area / Road / Block").performTextInput("Shahbag")
    }

    /**
     * Opens the preview, joins the text of the node containing URGENT, then closes the dialog so
     * later steps find the screen as before.
     */
    private fun previewText(): String {
        compose.onNodeWithText("Preview SMS", substring = true).performScrollTo().performClick()
        val text = compose.onNodeWithText("URGENT", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString()
        compose.onNodeWithText("Close").performClick()
        return text
    }

    private fun clickDetectLocation() {
        // Granted just before the tap because getCurrentLocation needs ACCESS_FINE_LOCATION.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        compose.onNodeWithText("Detect Location (Optional)").performScrollTo().performClick()
        // Lets the suspended detectLocation finish and show its toast before the caller checks
        // anything.
        compose.waitForIdle()
    }

    @Test
    fun sendsThePreviewedRequestToAMatchingDonor() {
        // Karim and Salma match on B+ and Dhaka. Nasir is B+ but in Sylhet, so the dialog counts
        // 2.
        launch(donor("Karim", "B+"), donor("Salma", "B+"), donor("Nasir", "B+", "Sylhet"))
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        fillRequest()
        compose.onNodeWithText("Send Emergency SMS").performScrollTo().performClick()
        compose.waitUntil { compose.onAllNodes(hasText("Confirm Emergency Request")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Send emergency SMS to 2 matching donor(s) in Dhaka for blood group B+?").assertExists()
        compose.onNodeWithText("Send").performClick()
        // The intent starts after Send is tapped and the work completes, so the test polls until
        // an activity has been started.
        compose.waitUntil { shadowOf(app).peekNextStartedActivity() != null }

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        // Either matching donor's number may be the one placed in the smsto URI.
        assertTrue(intent.data.toString() in listOf("smsto:017Karim", "smsto:017Salma"))
        val body = intent.getStringExtra("sms_body")!!
        // The area and the district appear joined as "Shahbag, Dhaka" in the body.
        listOf("B+", "Dhaka Medical", "Shahbag, Dhaka").forEach { assertTrue(body, it in body) }
        // No contact is saved and the map link setting is off.
        assertFalse(body, "Contact:" in body || "Map:" in body)
        // The previewed text must equal the sent body exactly.
        assertEquals(body, previewText())
    }

    @Test
    fun blankFieldStopsTheRequest() {
        // With nothing picked, the blood group is the first missing field, so the confirm dialog
        // never opens.
        launch(donor("Karim", "B+"))
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        compose.onNodeWithText("Send Emergency SMS").performScrollTo().performClick()
        assertEquals("Select blood group", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Confirm Emergency Request").assertDoesNotExist()
    }

    @Test
    fun savedContactGoesIntoTheSms() {
        launch()
        tab("Settings").performClick()
        compose.onNodeWithText("Emergency Contact").performTextInput("01999999999")
        compose.onNodeWithText("Save Contact").performClick()
        assertEquals("Emergency contact saved", ShadowToast.getTextOfLatestToast())
        tab("Emergency").performClick()
        fillRequest()
        assertTrue(previewText().contains("Contact: 01999999999"))
        // Checks that the value reached storage, not only the screen.
        assertEquals("01999999999", runBlocking { settings.emergencyContact.first() })
    }

    @Test
    fun detectedLocationLinkGoesIntoTheSmsWhenTheSettingIsOn() {
        launch()
        val locationManager = app.getSystemService(LocationManager::class.java)
        // Robolectric's LocationManager reports this as the last known GPS fix. It is the only
        // fix, so getCurrentLocation returns it.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.7383; longitude = 90.3952 })
        tab("Settings").performClick()
        compose.onNode(isToggleable()).performClick()
        // Waits until the switch reads on, meaning the setting was written and came back through
        // the flow.
        compose.waitUntil { compose.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty() }
        tab("Emergency").performClick()
        fillRequest()

        clickDetectLocation()
        assertEquals("Location detected", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("📍 Location Detected").assertExists()
        // The link holds the raw coordinates, here 23.7383 and 90.3952, joined by a comma.
        assertTrue(previewText().contains("https://www.google.com/maps?q=23.7383,90.3952"))
    }

    @Test
    fun noKnownPositionLeavesTheRequestAsItWas() {
        // No fix is set for any provider, so getCurrentLocation returns null.
        launch()
        clickDetectLocation()
        assertEquals("Could not get location", ShadowToast.getTextOfLatestToast())
        // The button keeps its label, showing that the request state did not change.
        compose.onNodeWithText("Detect Location (Optional)").assertExists()
    }
}
