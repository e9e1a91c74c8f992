/*
 * Declares the suspending donor operations that the view model and the tests call. Because they
 * suspend, callers need a coroutine or runBlocking.
 */
package com.rallerex.roktobondhu.data.local

import com.rallerex.roktobondhu.data.model.Donor

/**
 * Donor storage operations; DonorDaoImpl keeps them in SQLite.
 */
interface DonorDao {
    suspend fun insertDonor(donor: Donor): Long
    suspend fun deleteDonor(donor: Donor)
    suspend fun getAllDonors(): List<Donor>
    suspend fun getDonorsByGroupAndDistrict(bloodGroup: String, district: String): List<Donor>
    suspend fun getDonorCount(): Int
}
