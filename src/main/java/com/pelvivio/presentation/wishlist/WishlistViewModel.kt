package com.pelvivio.presentation.wishlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.local.entity.SharedFamilyRef
import com.pelvivio.data.local.entity.WishlistGroup
import com.pelvivio.data.local.entity.WishlistItem
import com.pelvivio.data.prefs.UserPreferencesRepository
import com.pelvivio.data.repository.FamilyRepository
import com.pelvivio.data.repository.WishlistGroupRepository
import com.pelvivio.data.repository.WishlistRepository
import com.pelvivio.data.undo.UndoEntry
import com.pelvivio.data.undo.UndoManager
import com.pelvivio.data.wishlist.ShareResult
import com.pelvivio.data.wishlist.SharedGroupDoc
import com.pelvivio.data.wishlist.SharedWishDoc
import com.pelvivio.data.wishlist.SharedWishlistApi
import com.pelvivio.session.SessionManager
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

class WishlistViewModel @Inject constructor(
    private val wishlistRepository: WishlistRepository,
    private val groupRepository: WishlistGroupRepository,
    private val familyRepository: FamilyRepository,
    private val sharedClient: SharedWishlistApi,
    private val prefs: UserPreferencesRepository,
    private val sessionManager: SessionManager,
    private val undoManager: UndoManager
) : ViewModel() {

    /**
     * Without a session both ids fall back to fixed values, so reads and writes then use those
     * ids.
     */
    private fun currentFamilyId(): String = sessionManager.familyIdOrNull() ?: "demo-family"
    private fun currentUserId(): String = sessionManager.userIdOrNull() ?: "temp-user-id"

    private val _uiState = MutableStateFlow(WishlistUiState())
    val uiState: StateFlow<WishlistUiState> = _uiState.asStateFlow()

    private val sharedGroups = MutableStateFlow<List<SharedGroupDoc>>(emptyList())
    private val ownFamilyCode = MutableStateFlow<String?>(null)
    private val ownFamilyName = MutableStateFlow<String?>(null)
    private val collapsed = MutableStateFlow<Set<String>>(emptySet())
    private val publishPending = MutableStateFlow<Set<String>>(emptySet())
    private var localItems: List<WishlistItem> = emptyList()
    private var localGroups: List<WishlistGroup> = emptyList()

    private var refreshJob: Job? = null
    private var dialogOpen: Boolean = false
    private val refreshMutex = Mutex()

    /** Tracks groups whose guest-access revoke was not confirmed by the server. */
    private val revokePending = MutableStateFlow<Set<String>>(emptySet())
    val undoEntry: StateFlow<UndoEntry?> = undoManager.entry

    init {
        observeLocal()
        observeFamily()
        observeCollapsed()
        // The first fetch is silent, so the screen shows no spinner at start.
        refreshSharedGroups(true)
    }

    fun getCurrentUserId(): String = currentUserId()

    fun localItemById(itemId: String): WishlistItem? = localItems.find { it.id == itemId }

    private fun observeLocal() {
        viewModelScope.launch {
            combine(
                wishlistRepository.getWishlistItems(currentFamilyId()),
                groupRepository.getGroups(currentFamilyId())
            ) { items, groups ->
                items to groups
            }.collect { (items, groups) ->
                localItems = items
                localGroups = groups
                rebuild()
            }
        }
    }

    private fun observeFamily() {
        viewModelScope.launch {
            familyRepository.getFamilyById(currentFamilyId()).collect { family ->
                ownFamilyCode.value = family?.shareCode
                ownFamilyName.value = family?.name
                rebuild()
            }
        }
    }

    private fun observeCollapsed() {
        viewModelScope.launch {
            prefs.collapsedWishlistGroups.collect { ids ->
                collapsed.value = ids
            }
        }
    }

    /**
     * rebuild recomputes the whole list from localItems, localGroups and sharedGroups, so any
     * caller may run it after changing one of them.
     */
    private fun rebuild() {
        val groups = mutableListOf<GroupUi>()
        val userId = currentUserId()
        val wishFilter = _uiState.value.filter
        val showArchived = _uiState.value.showArchived
        val ownCode = ownFamilyCode.value

        // The archive switch shows either archived or active groups, never both. Groups are
        // ordered oldest first.
        localGroups.filter { if (showArchived) it.isArchived else !it.isArchived }.sortedBy { it.createdAt }.forEach { group ->
            val wishes = localItems
                .filter { it.groupId == group.id }
                .sortedWith(compareBy<WishlistItem> { it.isReserved }.thenBy { priorityRank(it.priority) }.thenBy { it.title.lowercase() })
                .map {
                    WishUi(
                        it.id,
                        group.id,
                        it.title,
                        it.description,
                        it.priority,
                        it.ownerId,
                        it.isReserved,
                        it.isReserved && it.reservedBy == userId,
                        true,
                        false
                    )
                }
            groups.add(
                GroupUi(
                    group.id,
                    group.name,
                    null,
                    group.sharedWith,
                    group.sharedWith.isNotEmpty(),
                    true,
                    applyFilter(wishes, wishFilter),
                    group.id in publishPending.value,
                    group.isArchived
                )
            )
        }

        // Groups shared with us by other families; our own published groups are skipped.
        if (!showArchived) {
            sharedGroups.value
                .filter { ownCode == null || it.ownerFamilyCode != ownCode }
                .sortedBy { it.ownerFamilyName.ifBlank { it.ownerFamilyCode } }
                .forEach { group ->
                    val wishes = group.wishes
                        .sortedWith(compareBy<SharedWishDoc> { it.isReserved }.thenBy { priorityRank(it.priority) }.thenBy { it.title.lowercase() })
                        .map {
                            WishUi(
                                it.wishId,
                                group.groupId,
                                it.title,
                                it.description,
                                it.priority,
                                it.ownerId,
                                it.isReserved,
                                it.isReserved && it.reservedBy == userId,
                                false,
                                true
                            )
                        }
                    groups.add(
                        GroupUi(
                            group.groupId,
                            group.title,
                            group.ownerFamilyName.ifBlank { group.ownerFamilyCode },
                            emptyList(),
                            false,
                            false,
                            applyFilter(wishes, wishFilter)
                        )
                    )
                }
        }

        // update keeps fields not set here, such as error, filter and lastSyncedAt.
        _uiState.update {
            it.copy(
                isLoading = false,
                groups = groups.filterNot { group -> group.wishes.isEmpty() && !group.canManage },
                collapsedGroupIds = collapsed.value
            )
        }
    }

    private fun applyFilter(wishes: List<WishUi>, filter: WishlistFilter): List<WishUi> {
        return when (filter) {
            WishlistFilter.ALL -> wishes
            WishlistFilter.NO_RESERVE -> wishes.filter { !it.isReserved }
            WishlistFilter.RESERVED -> wishes.filter { it.isReserved }
            WishlistFilter.MINE -> wishes.filter { it.reservedByMe }
        }
    }

    /**
     * Any priority other than "high" or "low", including an empty string, ranks between them.
     */
    private fun priorityRank(priority: String): Int = when (priority) {
        "high" -> 0
        "low" -> 2
        else -> 1
    }

    fun addWish(title: String, description: String?, groupId: String?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(error = null)
            try {
                val targetGroup = groupId ?: groupRepository.getDefaultGroupOrCreate(currentFamilyId(), currentUserId()).id
                wishlistRepository.addWishlistItem(
                    WishlistItem(
                        familyGroupId = currentFamilyId(),
                        ownerId = currentUserId(),
                        groupId = targetGroup,
                        title = title,
                        description = description
                    )
                )
                // The wish is written before publishing, so the published doc includes it.
                publishGroupIfShared(targetGroup)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    fun updateWish(item: WishlistItem, title: String, description: String?, groupId: String?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(error = null)
            try {
                wishlistRepository.updateWishlistItem(
                    item.copy(title = title, description = description, groupId = groupId ?: item.groupId)
                )
                // Both the old and the new group are republished, so a wish moved between groups
                // leaves the old doc and appears in the new one. When groupId is null the second
                // call returns at once.
                publishGroupIfShared(item.groupId); publishGroupIfShared(groupId)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    fun deleteWish(wishId: String) {
        viewModelScope.launch {
            try {
                // The lookup happens before the delete so the removed item can be kept for undo.
                // An id that is neither local nor remote is ignored without an error.
                val removed = localItems.find { it.id == wishId }
                if (removed == null) {
                    if (isRemoteWish(wishId)) setError(GUEST_ERROR)
                    return@launch
                }
                wishlistRepository.deleteWishlistItem(wishId)
                publishGroupIfShared(removed.groupId)
                // Undo re-inserts the same id, groupId and createdAt, so the wish returns to its
                // old place and sort order. Only updatedAt moves forward. The group is republished
                // again so guests see it return.
                undoManager.offer(
                    UndoEntry("Удалено: ${removed.title}") {
                        wishlistRepository.addWishlistItem(
                            removed.copy(
                                id = removed.id,
                                groupId = removed.groupId,
                                createdAt = removed.createdAt,
                                updatedAt = System.currentTimeMillis()
                            )
                        )
                        publishGroupIfShared(removed.groupId)
                    }
                )
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    fun undo() {
        viewModelScope.launch {
            try {
                undoManager.undo()
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    fun clearUndo() {
        undoManager.clear()
    }

    private fun isOwnGroup(groupId: String): Boolean = localGroups.any { it.id == groupId }

    private fun isRemoteWish(wishId: String): Boolean =
        sharedGroups.value.any { group -> group.wishes.any { it.wishId == wishId } }

    fun toggleReserved(wish: WishUi) {
        viewModelScope.launch {
            // Optimistic update: flip state in the UI immediately so the tap feels instant.
            // On failure revert and surface the error.
            val beforeSnapshot = _uiState.value
            // The reservation is flipped from the state the UI showed at tap time. On a reserve,
            // reservedByMe becomes true because reservedBy is the current user.
            val optimisticReserved = !wish.isReserved
            val optimisticReservedBy = if (optimisticReserved) currentUserId() else null
            _uiState.value = _uiState.value.copy(
                groups = _uiState.value.groups.map { group ->
                    if (group.id != wish.groupId) group
                    else group.copy(wishes = group.wishes.map { w ->
                        if (w.id != wish.id) w else w.copy(
                            isReserved = optimisticReserved,
                            reservedByMe = optimisticReserved && optimisticReservedBy == currentUserId()
                        )
                    })
                }
            )
            try {
                // A wish counts as remote only if its id is found inside the shared group with the
                // same groupId. Otherwise it goes through the local repository.
                val remote = sharedGroups.value.any { group -> group.groupId == wish.groupId && group.wishes.any { it.wishId == wish.id } }
                if (remote) {
                    // reserveItem returns the full fresh group list, or null; on null the groups
                    // are fetched again.
                    val updatedGroups = sharedClient.reserveItem(wish.groupId, wish.id, optimisticReserved, currentUserId())
                    if (updatedGroups != null) {
                        sharedGroups.value = updatedGroups
                        rebuild()
                    } else {
                        // Reload sharedGroups from server to ensure we have fresh data
                        refreshSharedGroups()
                        rebuild()
                    }
                } else {
                    val item = localItems.find { it.id == wish.id } ?: throw IllegalStateException("wish not found")
                    wishlistRepository.applyReservation(
                        item,
                        optimisticReserved,
                        if (optimisticReserved) currentUserId() else null,
                        if (optimisticReserved) System.currentTimeMillis() else null
                    )
                    // Publish updated reservation to other families
                    publishGroupIfShared(wish.groupId)
                }
            } catch (e: Exception) {
                // Revert the optimistic update and inform the user
                _uiState.value = beforeSnapshot
                setError(e.message)
            }
        }
    }

    fun saveGroup(groupId: String?, name: String, guests: List<SharedFamilyRef>) {
        viewModelScope.launch {
            // Any id not among our local groups is treated as another family's group.
            val editingRemote = groupId != null && groupId !in localGroups.map { it.id }
            if (editingRemote) {
                _uiState.value = _uiState.value.copy(error = "Вишлист другой семьи нельзя редактировать")
                return@launch
            }
            _uiState.value = _uiState.value.copy(error = null)
            if (groupId == null) {
                groupRepository.addGroup(
                    WishlistGroup(familyGroupId = currentFamilyId(), name = name, sharedWith = guests)
                )
            } else {
                // If the group vanished between the dialog opening and saving, the save is dropped
                // silently.
                val current = localGroups.find { it.id == groupId } ?: return@launch
                groupRepository.updateGroup(current.copy(name = name, sharedWith = guests))
            }
            publishGroupIfShared(groupId)
        }
    }

    fun createGroupWithShare(name: String, code: String?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(error = null, isLoading = true)
            try {
                // The code is trimmed and upper-cased first, so " ab12cd" passes the length check
                // as "AB12CD". A null or blank code creates an unshared group. Unlike
                // shareGroupByCode, only the length is checked here.
                val normalizedCode = code?.trim()?.uppercase()
                val guests = if (!normalizedCode.isNullOrBlank()) {
                    if (normalizedCode.length != 6) {
                        _uiState.value = _uiState.value.copy(isLoading = false, error = "Код семьи должен содержать 6 символов")
                        return@launch
                    }

                    val result = sharedClient.resolveFamilyName(normalizedCode)
                    when (result) {
                        is ShareResult.Ok -> listOf(SharedFamilyRef(normalizedCode, result.value))
                        ShareResult.NotFound -> {
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                error = "Код $normalizedCode не найден. Попросите эту семью открыть «Профиль» и нажать «Синхронизировать», затем повторите."
                            )
                            return@launch
                        }
                        ShareResult.NoAuth -> {
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                error = "Сессия на сервере истекла. Войдите заново через Google и повторите создание вишлиста."
                            )
                            return@launch
                        }
                        ShareResult.Forbidden -> {
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                error = "Сначала добавьте свою семью на сервере: откройте «Профиль» и нажмите «Синхронизировать», затем повторите создание вишлиста с кодом ${normalizedCode}."
                            )
                            return@launch
                        }
                        is ShareResult.Server -> {
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                error = "Сервер вернул ошибку ${result.code}. Попробуйте ещё раз через пару минут."
                            )
                            return@launch
                        }
                        is ShareResult.Network -> {
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                error = "Не удалось проверить код «$normalizedCode»: ${result.reason}. Проверьте подключение к интернету и повторите."
                            )
                            return@launch
                        }
                    }
                } else {
                    emptyList()
                }

                // The publish below reads the group back by this object's id, so it targets the
                // row just inserted.
                val group = WishlistGroup(
                    familyGroupId = currentFamilyId(),
                    name = name,
                    sharedWith = guests
                )
                groupRepository.addGroup(group)
                // The spinner is cleared before publishing, so a slow or failing publish does not
                // keep it on.
                _uiState.value = _uiState.value.copy(isLoading = false)
                publishGroupIfShared(group.id)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun deleteGroup(groupId: String) {
        viewModelScope.launch {
            try {
                if (!isOwnGroup(groupId)) {
                    setError(GUEST_ERROR)
                    return@launch
                }
                // The fallback group is obtained before anything is moved, and items are
                // reassigned before the group is deleted, so no wish is left pointing at a missing
                // group.
                val fallbackGroup = groupRepository.getDefaultGroupOrCreate(currentFamilyId(), currentUserId())
                localItems.filter { it.groupId == groupId }.forEach {
                    wishlistRepository.updateWishlistItem(it.copy(groupId = fallbackGroup.id))
                }
                groupRepository.deleteGroup(groupId)
                // The server doc is deleted after the local group is gone. Its result is not
                // checked here.
                sharedClient.deleteGroup(groupId)
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    fun addGuestFamily(groupId: String, code: String) {
        viewModelScope.launch {
            try {
                val current = localGroups.find { it.id == groupId } ?: run {
                    setError(GUEST_ERROR)
                    return@launch
                }
                shareGroupByCode(current, code)
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    /**
     * Shares [group] with the family behind [code] and republishes it on success.
     * On failure sets a user-visible error message.
     */
    private suspend fun shareGroupByCode(group: WishlistGroup, code: String) {
        val normalized = code.trim().uppercase()
        // The check runs on the normalized code: " ab12cd " becomes "AB12CD" and passes, while
        // "AB-12C" fails on the dash.
        if (normalized.length != 6 || !normalized.all { it.isLetterOrDigit() }) {
            setError("Код семьи — 6 символов (буквы и цифры)")
            return
        }
        // The duplicate check also uses the normalized code, so "ab12cd" matches an existing
        // "AB12CD".
        if (group.sharedWith.any { it.code == normalized }) {
            setError("Эта семья уже добавлена")
            return
        }
        when (val result = sharedClient.resolveFamilyName(normalized)) {
            is ShareResult.Ok -> {
                val updated = group.copy(sharedWith = group.sharedWith + SharedFamilyRef(normalized, result.value))
                groupRepository.updateGroup(updated)
                publishGroupIfShared(group.id)
            }
            ShareResult.NotFound -> setError(
                "Код $normalized не найден. Попросите эту семью открыть «Профиль» и нажать «Синхронизировать»"
            )
            ShareResult.NoAuth -> setError(
                "Сессия на сервере истекла — войдите заново через Google и повторите"
            )
            ShareResult.Forbidden -> setError(
                "Сервер не подтвердил вашу семью. Откройте Профиль → «Синхронизировать» и повторите"
            )
            is ShareResult.Server -> setError(
                "Сервер вернул ошибку ${result.code}. Повторите позже"
            )
            is ShareResult.Network -> setError(
                "Нет связи с сервером: ${result.reason}. Проверьте интернет и повторите — семья пока не добавлена"
            )
        }
    }

    fun publishGroup(groupId: String) {
        viewModelScope.launch {
            try {
                publishGroupIfShared(groupId)
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    fun removeGuestFamily(groupId: String, code: String) {
        viewModelScope.launch {
            try {
                val group = localGroups.find { it.id == groupId } ?: run {
                    setError(GUEST_ERROR)
                    return@launch
                }
                groupRepository.updateGroup(group.copy(sharedWith = group.sharedWith.filterNot { it.code == code }))
                publishGroupIfShared(group.id)
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    fun toggleGroupCollapsed(groupId: String) {
        viewModelScope.launch {
            val next = collapsed.value.toMutableSet()
            // add returns false when the id is already present, which turns the call into a
            // toggle.
            if (!next.add(groupId)) next.remove(groupId)
            collapsed.value = next
            prefs.saveCollapsedWishlistGroups(next)
        }
    }

    fun setFilter(filter: WishlistFilter) {
        _uiState.update { it.copy(filter = filter) }
        rebuild()
    }

    fun setArchivedFilter(show: Boolean) {
        _uiState.update { it.copy(showArchived = show) }
        rebuild()
    }

    fun expandAll() {
        viewModelScope.launch {
            collapsed.value = emptySet()
            prefs.saveCollapsedWishlistGroups(emptySet())
            rebuild()
        }
    }

    fun collapseAll() {
        viewModelScope.launch {
            // Only the groups currently shown, after the archive and wish filters, are collapsed.
            val ids = _uiState.value.groups.map { it.id }.toSet()
            collapsed.value = ids
            prefs.saveCollapsedWishlistGroups(ids)
            rebuild()
        }
    }

    /**
     * Fetches shared groups from the server and rebuilds UI state. [silent] = true
     * skips the global loading spinner.
     */
    fun refreshSharedGroups(silent: Boolean = false) {
        viewModelScope.launch {
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                sharedGroups.value = sharedClient.fetchGroups()
                // This runs after sharedGroups is set and uses ownFamilyCode. Before the family is
                // loaded nothing is merged.
                mergeServerReservations(sharedGroups.value)
                _uiState.value = _uiState.value.copy(isLoading = false, lastSyncedAt = System.currentTimeMillis(), syncFailed = false)
                rebuild()
            } catch (e: Exception) {
                // Server unreachable: still rebuild with local data so the UI is not empty,
                // but mark syncFailed so the user sees the sync problem.
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message, syncFailed = true)
                rebuild()
            }
        }
    }

    /** While a dialog is open the auto-refresh loop skips its ticks. */
    fun setDialogOpen(open: Boolean) { dialogOpen = open }

    /** Starts a loop that refreshes shared groups every 5 seconds when guests are involved. */
    fun startAutoRefresh() {
        // A running loop is kept, so repeated calls never start a second one.
        if (refreshJob?.isActive == true) return
        refreshJob = viewModelScope.launch {
            while (isActive) {
                // The delay comes first, so the first background refresh happens 5 seconds after
                // start, not immediately.
                delay(5_000L)
                if (!dialogOpen && hasGuests()) refreshSharedSilently()
            }
        }
    }

    fun stopAutoRefresh() {
        refreshJob?.cancel()
        refreshJob = null
    }

    private fun hasGuests(): Boolean {
        val own = ownFamilyCode.value
        // With no own share code, every shared group counts as a guest group.
        return localGroups.any { it.sharedWith.isNotEmpty() } ||
            sharedGroups.value.any { it.ownerFamilyCode != own }
    }

    /** Fetches shared groups without the spinner; skipped while another refresh holds the mutex. */
    private suspend fun refreshSharedSilently() {
        // tryLock does not wait. A tick that finds the mutex held is dropped rather than queued.
        // Only this path takes refreshMutex; refreshSharedGroups fetches without it.
        if (!refreshMutex.tryLock()) return
        try {
            val groups = sharedClient.fetchGroups()
            sharedGroups.value = groups
            mergeServerReservations(groups)
            _uiState.update { it.copy(syncFailed = false, lastSyncedAt = System.currentTimeMillis()) }
            rebuild()
        } catch (_: Exception) {
            // Marks the sync as failed.
            _uiState.update { it.copy(syncFailed = true) }
        } finally {
            refreshMutex.unlock()
        }
    }

    /**
     * Applies reservations recorded on the server for our own published groups to the
     * local items, writing only rows whose reservation state differs.
     */
    private suspend fun mergeServerReservations(groups: List<SharedGroupDoc>) {
        // Without our own share code, our published groups cannot be told apart from other
        // families' groups, so nothing is merged.
        val own = ownFamilyCode.value ?: return
        groups.asSequence()
            .filter { it.ownerFamilyCode == own }
            .forEach { group ->
                group.wishes.forEach { serverWish ->
                    val existing = localItems.find { it.id == serverWish.wishId } ?: return@forEach
                    // reservedBy is compared only while the server marks the wish reserved. For an
                    // unreserved wish a leftover reservedBy does not cause a write.
                    val reservationsDiffer = existing.isReserved != serverWish.isReserved ||
                        (serverWish.isReserved && existing.reservedBy != serverWish.reservedBy)
                    if (reservationsDiffer) {
                        wishlistRepository.applyReservation(
                            existing,
                            serverWish.isReserved,
                            if (serverWish.isReserved) serverWish.reservedBy else null,
                            if (serverWish.isReserved) serverWish.reservedAt else null
                        )
                    }
                }
            }
    }

    private suspend fun publishGroupIfShared(groupId: String?) {
        if (groupId == null) return
        // Without our share code there is no owner for the doc, so nothing is published and the
        // group is not marked pending.
        val ownerCode = ownFamilyCode.value ?: return
        val group = groupRepository.getGroupByIdOnce(groupId) ?: return
        if (group.isDeleted) return
        // Groups without guests are never published, and their publishPending state is left as it
        // was.
        if (group.sharedWith.isEmpty()) return
        // Items are read from the repository rather than localItems because localItems is only
        // refreshed when the observed flow emits. A write made just before this call may not be in
        // localItems yet but is in this read.
        val items = wishlistRepository.getWishlistItemsOnce(currentFamilyId()).filter { it.groupId == groupId }
        val doc = SharedGroupDoc(
            group.id,
            ownerCode,
            ownFamilyName.value ?: "",
            group.name,
            items.map { wish ->
                SharedWishDoc(
                    wish.id,
                    wish.title,
                    wish.description,
                    wish.url,
                    wish.imageUrl,
                    wish.priority,
                    wish.ownerId,
                    wish.isReserved,
                    wish.reservedBy,
                    wish.reservedAt,
                    wish.updatedAt
                )
            },
            group.sharedWith.map { it.code },
            System.currentTimeMillis()
        )
        val result = sharedClient.publishGroup(doc)
        when (result) {
            is ShareResult.Ok -> {
                publishPending.value = publishPending.value - group.id
                rebuild()
            }
            else -> {
                // A group stays in publishPending until a later publish returns Ok. rebuild runs
                // before setError so the pending marker shows along with the message.
                publishPending.value = publishPending.value + group.id
                rebuild()
                setError(publishErrorMessage(group.name, result))
            }
        }
    }

    private fun publishErrorMessage(groupName: String, result: ShareResult<*>): String = when (result) {
        ShareResult.NoAuth -> "Сессия на сервере истекла — войдите заново через Google и нажмите «Опубликовать снова»"
        ShareResult.Forbidden -> "Сервер не подтвердил вашу семью. Откройте Профиль → «Синхронизировать», затем «Опубликовать снова»"
        ShareResult.NotFound -> "Вишлист «$groupName» не найден на сервере — нажмите «Опубликовать снова»"
        is ShareResult.Server -> "Сервер вернул ошибку ${result.code}. Вишлист «$groupName» сохранён на устройстве — нажмите «Опубликовать снова» позже"
        is ShareResult.Network -> "Нет связи с сервером (${result.reason}). Вишлист «$groupName» сохранён на устройстве — нажмите «Опубликовать снова»"
        is ShareResult.Ok -> ""
    }

    fun archiveGroup(groupId: String) {
        viewModelScope.launch {
            try {
                val group = localGroups.find { it.id == groupId } ?: return@launch
                if (!isOwnGroup(groupId)) {
                    setError(GUEST_ERROR)
                    return@launch
                }
                val timestamp = System.currentTimeMillis()
                // Archiving also revokes sharing: guests are dropped locally and the
                // shared doc is deleted on the server.
                groupRepository.updateGroup(group.copy(sharedWith = emptyList(), isArchived = true, archivedAt = timestamp))
                // The group captured before the archive update is passed on purpose: it still
                // lists the guests, so revokeAccess knows there is a server doc to delete and whom
                // to name in the error. The stored copy already has an empty sharedWith.
                revokeAccess(groupId, group)
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    /** Retries a failed guest-access revoke for an archived group. */
    fun retryRevoke(groupId: String) {
        viewModelScope.launch {
            try {
                val group = localGroups.find { it.id == groupId } ?: return@launch
                revokeAccess(groupId, group)
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    /**
     * Deletes the shared doc on the server so guest families lose access. On failure
     * the group is kept in [revokePending] and an error is shown so the user can retry.
     */
    private suspend fun revokeAccess(groupId: String, group: WishlistGroup) {
        // If there were no guests to start with, there is nothing on the server
        // to revoke — archiving alone is enough.
        if (group.sharedWith.isEmpty()) {
            // With no guests there is no server doc, so any earlier pending revoke is cleared.
            revokePending.value = revokePending.value - groupId
            rebuild()
            return
        }
        val revoked = sharedClient.deleteGroup(groupId)
        if (revoked) {
            revokePending.value = revokePending.value - groupId
        } else {
            // The group stays in revokePending until a later deleteGroup returns true.
            revokePending.value = revokePending.value + groupId
            setError(
                "Вишлист в архиве, но доступ семье ${
                    group.sharedWith.joinToString(", ") { it.name }
                } отозвать не удалось — повторите"
            )
        }
        rebuild()
    }

    fun unarchiveGroup(groupId: String) {
        viewModelScope.launch {
            try {
                val group = localGroups.find { it.id == groupId } ?: return@launch
                if (!isOwnGroup(groupId)) {
                    setError(GUEST_ERROR)
                    return@launch
                }
                // Guests were dropped when archiving, so the restored group starts unshared.
                groupRepository.updateGroup(group.copy(isArchived = false, archivedAt = null))
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    fun isRevokePending(groupId: String): Boolean = groupId in revokePending.value

    private fun setError(message: String?) {
        _uiState.update { it.copy(error = message) }
    }

    fun clearError() { _uiState.update { it.copy(error = null) } }

    companion object { const val GUEST_ERROR = "Это вишлист другой семьи — можно только зарезервировать" }
}
