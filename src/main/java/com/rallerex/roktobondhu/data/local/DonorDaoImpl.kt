/*
 * Stores and reads donor records in the SQLite "donors" table through the AppDatabase helper,
 * running each call on the IO dispatcher so that any coroutine can call it. Inserts map Donor
 * fields to column names. Reads turn each cursor row back into a Donor through cursorToDonor,
 * which depends on those same column names.
 */
package com.rallerex.roktobondhu.data.local

import android.content.ContentValues
import android.database.Cursor
import com.rallerex.roktobondhu.data.model.Donor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Local implementation using SQLite database for donor operations
 */
class DonorDaoImpl(
    private val dbHelper: AppDatabase
) : DonorDao {

    override suspend fun insertDonor(donor: Donor): Long = withContext(Dispatchers.IO) {
        val db = dbHelper.writableDatabase

        // The id column is not written here. The result of db.insert is the new row id, or -1 if
        // the insert fails.
        val values = ContentValues().apply {
            put("name", donor.name)
            put("phone", donor.phone)
            put("blood_group", donor.bloodGroup)
            put("district", donor.district)
            put("last_donation_date", donor.lastDonationDate)
            put("created_at", donor.createdAt)
        }

        db.insert("donors", null, values)
    }

    override suspend fun deleteDonor(donor: Donor) {
        withContext(Dispatchers.IO) {
            val db = dbHelper.writableDatabase
            // Rows are matched by id alone, and the other fields of the given Donor are ignored.
            // An id with no matching row deletes nothing.
            db.delete("donors", "id = ?", arrayOf(donor.id.toString()))
        }
    }

    override suspend fun getAllDonors(): List<Donor> = withContext(Dispatchers.IO) {
        val donors = mutableListOf<Donor>()
        val db = dbHelper.readableDatabase

        // Rows come back newest first by created_at. cursor.use closes the cursor even if mapping
        // a row throws.
        val cursor = db.rawQuery("SELECT * FROM donors ORDER BY created_at DESC", null)
        cursor.use {
            while (it.moveToNext()) {
                donors.add(cursorToDonor(it))
            }
        }

        return@withContext donors
    }

    override suspend fun getDonorsByGroupAndDistrict(bloodGroup: String, district: String): List<Donor> = withContext(Dispatchers.IO) {
        val donors = mutableListOf<Donor>()
        val db = dbHelper.readableDatabase

        // Both values are bound through ? placeholders and must match exactly. With no ORDER BY,
        // the row order is whatever SQLite returns.
        val cursor = db.rawQuery(
            "SELECT * FROM donors WHERE blood_group = ? AND district = ?",
            arrayOf(bloodGroup, district)
        )

        cursor.use {
            while (it.moveToNext()) {
                donors.add(cursorToDonor(it))
            }
        }

        return@withContext donors
    }

    override suspend fun getDonorCount(): Int = withContext(Dispatchers.IO) {
        val db = dbHelper.readableDatabase
        val cursor = db.rawQuery("SELECT COUNT(*) FROM donors", null)
        cursor.use {
            // COUNT(*) yields a single row, so the fallback 0 below is used only if moveToFirst
            // fails.
            if (it.moveToFirst()) {
                return@withContext it.getInt(0)
            }
        }
        return@withContext 0
    }

    // Converts the current cursor row to a Donor object
    private fun cursorToDonor(cursor: Cursor): Donor {
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent from the
        // query. Both callers use SELECT *, which returns every column.
        return Donor(
            id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
            name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
            phone = cursor.getString(cursor.getColumnIndexOrThrow("phone")),
            bloodGroup = cursor.getString(cursor.getColumnIndexOrThrow("blood_group")),
            district = cursor.getString(cursor.getColumnIndexOrThrow("district")),
            lastDonationDate = cursor.getString(cursor.getColumnIndexOrThrow("last_donation_date")),
            createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"))
        )
    }
}
