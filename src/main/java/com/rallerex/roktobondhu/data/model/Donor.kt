package com.rallerex.roktobondhu.data.model

/**
 * Donor — a blood donor's details.
 */
data class Donor(
        val id: Long = 0,
        val name: String,
        val phone: String,
        val bloodGroup: String,
        val district: String,
        val lastDonationDate: String? = null,
        val createdAt: Long = System.currentTimeMillis()
)
