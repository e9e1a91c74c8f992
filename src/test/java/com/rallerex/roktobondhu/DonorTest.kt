/*
 * Drives the donor screens through the launched app on Robolectric and checks both the UI and the
 * rows in the DAO. One test covers registration, its name check and the stored fields. The other
 * covers listing, filtering by blood group and deleting.
 */
package com.rallerex.roktobondhu

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class DonorTest : AppTest() {

    @Test
    fun registersADonorAndRefusesOneWithoutName() {
        launch()
        tab("Register").performClick()
        compose.onNodeWithText("Register Donor").performScrollTo().performClick()
        // With an empty form, the first field in the button's check order, the name, is the one
        // reported.
        assertEquals("Enter name", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("Name").performTextInput("Rahim")
        compose.onNodeWithText("Phone Number").performTextInput("01711111111")
        pick("Blood Group", "O+")
        pick("District", "Sylhet")
        compose.onNodeWithText("Register Donor").performScrollTo().performClick()
        // The insert completes after the click returns, so the test polls the DAO until the row
        // exists before reading it.
        compose.waitUntil { runBlocking { dao.getDonorCount() } == 1 }

        val stored = runBlocking { dao.getAllDonors() }.single()
        // The last donation date was left blank, so it must come back as null.
        assertEquals(listOf("Rahim", "01711111111", "O+", "Sylhet", null),
            listOf(stored.name, stored.phone, stored.bloodGroup, stored.district, stored.lastDonationDate))
        assertEquals("Donor registered successfully!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun listsFiltersAndDeletesDonors() {
        // Both donors get the default district Dhaka, so only the blood group tells them apart.
        launch(donor("Karim", "A+"), donor("Salma", "B-"))
        tab("Donors").performClick()
        compose.onNodeWithText("Total Donors: 2").assertExists()
        listOf("Karim", "Salma").forEach { compose.onNodeWithText(it).assertExists() }

        pick("Blood Group", "A+")
        compose.onNodeWithText("Salma").assertDoesNotExist()
        compose.onNodeWithText("Karim").assertExists()
        compose.onNodeWithText("Show All").performClick()
        compose.onNodeWithText("Salma").assertExists()

        compose.onNodeWithContentDescription("Delete Karim").performClick()
        // Deletion is asynchronous. Waiting for the header to read 1 makes sure the list has
        // refreshed before the checks below.
        compose.waitUntil { compose.onAllNodes(hasText("Total Donors: 1")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Karim").assertDoesNotExist()
        assertEquals(listOf("Salma"), runBlocking { dao.getAllDonors() }.map { it.name })
    }
}
