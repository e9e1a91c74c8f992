/*
 * Opens one SQLite file holding a single donors table and hands out DonorDaoImpl objects over it.
 * getDatabase builds the helper at most once per process, using double-checked locking on the
 * companion. onCreate runs the schema only when the file is first created.
 */
package com.rallerex.roktobondhu.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app settings, read and written by SettingsDataStore.
 */
val Context.dataStore by preferencesDataStore(name = "settings")

/**
 * The SQLite database holding the donors table; one instance per process.
 */
class AppDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "roktobondhu.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE donors (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT NOT NULL,
                phone TEXT NOT NULL,
                blood_group TEXT NOT NULL,
                district TEXT NOT NULL,
                last_donation_date TEXT,
                created_at INTEGER NOT NULL
            )
            """.trimIndent()
        )
    }

    // The schema version is 1 and nothing runs here, so an existing database file keeps its old
    // table when the version is raised.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    // Each call returns a new DAO object, and all of them share this one helper.
    fun donorDao(): DonorDao = DonorDaoImpl(this)

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from building two helpers. applicationContext keeps the singleton
                // from holding on to an activity.
                INSTANCE ?: AppDatabase(context.applicationContext).also { INSTANCE = it }
            }
    }
}
