package com.rallerex.roktobondhu

import android.app.Application
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.datastore.preferences.core.edit
import com.rallerex.roktobondhu.data.local.AppDatabase
import com.rallerex.roktobondhu.data.local.dataStore
import com.rallerex.roktobondhu.data.model.Donor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith

/**
 * Starts the app as the launcher does, on default settings and a donors table holding only the
 * given donors.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: Application = ApplicationProvider.getApplicationContext()
    val dao = AppDatabase.getDatabase(app).donorDao()

    private var scenario: ActivityScenario<MainActivity>? = null

    fun launch(vararg donors: Donor) {
        runBlocking {
            dao.getAllDonors().forEach { dao.deleteDonor(it) }
            donors.forEach { dao.insertDonor(it) }
            app.dataStore.edit { it.clear() }
        }
        scenario = ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /**
     * Destroys the activity, so that no work of it is left queued when Robolectric clears the main
     * looper for the next test; Compose's UI dispatcher would never run again.
     */
    @After
    fun closeApp() {
        scenario?.close()
    }

    fun tab(title: String) = compose.onNode(hasText(title) and hasClickAction())

    fun pick(label: String, option: String) {
        compose.onNodeWithText(label).performClick()
        compose.onNode(hasText(option) and hasClickAction()).performScrollTo().performClick()
    }

    fun donor(name: String, bloodGroup: String, district: String = "Dhaka") =
        Donor(name = name, phone = "017$name", bloodGroup = bloodGroup, district = district)
}
