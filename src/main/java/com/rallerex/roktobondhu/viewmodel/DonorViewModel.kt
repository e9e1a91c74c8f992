package com.rallerex.roktobondhu.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rallerex.roktobondhu.data.local.AppDatabase
import com.rallerex.roktobondhu.data.model.Donor
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DonorViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = AppDatabase.getDatabase(application).donorDao()

    // Backing field for all donors
    private val _allDonors = MutableStateFlow<List<Donor>>(emptyList())
    val allDonors: StateFlow<List<Donor>> = _allDonors

    // Backing field for the donor count badge
    private val _donorCount = MutableStateFlow(0)
    val donorCount: StateFlow<Int> = _donorCount

    // Search/Filter logic
    private val _searchBloodGroup = MutableStateFlow("")
    val searchBloodGroup: StateFlow<String> = _searchBloodGroup

    /**
     * A blank filter shows every donor; otherwise only exact, case-sensitive bloodGroup matches
     * pass. Emits an empty list until the first combine and keeps collecting for 5 seconds after
     * the last subscriber leaves.
     */
    val filteredDonors: StateFlow<List<Donor>> = combine(_allDonors, _searchBloodGroup) { donors, filter ->
        if (filter.isBlank()) donors
        else donors.filter { it.bloodGroup == filter }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // The running refresh; declared before init, which starts the first one
    private var refreshJob: Job? = null

    init {
        refreshDonors()
    }

    /**
     * Loads the list and the count as two separate DAO queries in a new coroutine; runs at startup
     * and after every insert or delete, cancelling the previous refresh so that its older rows
     * can't land after these.
     */
    private fun refreshDonors() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // Update donor list
            _allDonors.value = dao.getAllDonors()

            // Update count badge
            _donorCount.value = dao.getDonorCount()
        }
    }

    fun setSearchFilter(bloodGroup: String) {
        _searchBloodGroup.value = bloodGroup
    }

    fun insertDonor(donor: Donor) {
        viewModelScope.launch {
            // The refresh starts only after this write returns, so the reloaded list includes the
            // new row.
            dao.insertDonor(donor)
            refreshDonors()
        }
    }

    fun deleteDonor(donor: Donor) {
        viewModelScope.launch {
            dao.deleteDonor(donor)
            refreshDonors()
        }
    }

    /**
     * Reads the DAO directly; neither allDonors nor filteredDonors changes.
     */
    suspend fun getMatchingDonors(bloodGroup: String, district: String): List<Donor> {
        return dao.getDonorsByGroupAndDistrict(bloodGroup, district)
    }
}
