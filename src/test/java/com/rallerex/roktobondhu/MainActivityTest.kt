/*
 * Checks that the app opens on the emergency screen and that the four tabs sit left to right in
 * the expected order, each opening its own screen.
 */
package com.rallerex.roktobondhu

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityTest : AppTest() {

    @Test
    fun startsOnEmergencyAndEachTabShowsItsScreen() {
        launch()
        compose.onNodeWithText("RoktoBondhu").assertExists()
        compose.onNodeWithText("Emergency Blood Request").assertExists()

        // linkedMapOf keeps insertion order, which both the position check and the click loop
        // depend on.
        val screens = linkedMapOf(
            "Register" to "Register as a Donor",
            "Emergency" to "Emergency Blood Request",
            "Donors" to "Total Donors: 0",
            "Settings" to "Emergency Contact"
        )
        val tabLefts = screens.keys.map { tab(it).fetchSemanticsNode().boundsInRoot.left }
        // Sorting the tabs' left edges leaves the list unchanged only if they appear left to right
        // in the map's order.
        assertEquals(tabLefts.sorted(), tabLefts)

        screens.forEach { (tab, shown) ->
            tab(tab).performClick()
            compose.onNodeWithText(shown).assertExists()
        }
    }
}
