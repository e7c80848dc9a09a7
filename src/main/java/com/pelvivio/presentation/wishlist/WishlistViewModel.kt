/*
 * Keeps the wishlist screen state for one family, merging the family's own wishlist groups with
 * groups that other families share with it. Three observers started in init feed local rows,
 * family data and collapsed ids into fields, and each change ends in rebuild(), which recomputes
 * the whole WishlistUiState. User actions write through the repositories, then republish the
 * affected group to the shared server doc with publishGroupIfShared(). Server groups come in
 * through refreshSharedGroups() and a five-second auto-refresh loop, and reservations found there
 * are copied back to local rows. Failures surface as a user-visible message in uiState.error, and
 * revoke failures are also kept in revokePending.
 */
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
import dagger.hilt.android.lifecycle.HiltViewModel
import com.pelvivio.presentation.wishlist.saveGroup as saveGroupBlock
import com.pelvivio.presentation.wishlist.toggleReserved as toggleReservedBlock

@HiltViewModel
class WishlistViewModel @Inject constructor(
    internal val wishlistRepository: WishlistRepository,
    internal val groupRepository: WishlistGroupRepository,
    private val familyRepository: FamilyRepository,
    internal val sharedClient: SharedWishlistApi,
    private val prefs: UserPreferencesRepository,
    private val sessionManager: SessionManager,
    internal val undoManager: UndoManager
) : ViewModel() {

    /**
     * When the session has no family id or no user id, these fixed fallback strings are returned,
     * so every repository query and ownership check is keyed on them.
     */
    internal fun currentFamilyId(): String = sessionManager.familyIdOrNull() ?: "demo-family"
    internal fun currentUserId(): String = sessionManager.userIdOrNull() ?: "temp-user-id"

    /**
     * Only rebuild(), setError() and the action methods write this; the screen reads the read-only
     * uiState view below.
     */
    internal val _uiState = MutableStateFlow(WishlistUiState())
    val uiState: StateFlow<WishlistUiState> = _uiState.asStateFlow()

    /**
     * Last list fetched from the server. It holds other families' groups and also our own
     * published docs, which rebuild() filters out by owner code.
     */
    internal val sharedGroups = MutableStateFlow<List<SharedGroupDoc>>(emptyList())
    /**
     * Stays null until the family observer fills it. While it is null, publishing and the
     * reservation merge both return early, and rebuild() shows every server group.
     */
    internal val ownFamilyCode = MutableStateFlow<String?>(null)
    internal val ownFamilyName = MutableStateFlow<String?>(null)
    internal val collapsed = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Ids of own groups whose last publish did not return Ok. The set is added to on each failure
     * and cleared per group on the next success.
     */
    private val publishPending = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Snapshots of the latest local rows and groups. rebuild() and the ownership checks read these
     * snapshots rather than querying the repositories.
     */
    internal var localItems: List<WishlistItem> = emptyList()
    internal var localGroups: List<WishlistGroup> = emptyList()

    private var refreshJob: Job? = null
    /**
     * A plain field read only by the auto-refresh loop; it is set from outside through
     * setDialogOpen().
     */
    private var dialogOpen: Boolean = false
    /**
     * Taken only with tryLock in refreshSharedSilently, so two silent refreshes never overlap and
     * a tick that finds it held is dropped.
     */
    private val refreshMutex = Mutex()

    /** Tracks groups whose guest-access revoke was not confirmed by the server. */
    internal val revokePending = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Exposes the undo manager's current entry, so the screen can show an undo prompt after a
     * delete.
     */
    val undoEntry: StateFlow<UndoEntry?> = undoManager.entry

    /**
     * The observers are launched before the first fetch. The fetch is silent, so a failed first
     * load sets connectionError without replacing the error message.
     */
    init {
        observeLocal()
        observeFamily()
        observeCollapsed()
        refreshSharedGroups(true)
    }

    fun getCurrentUserId(): String = currentUserId()

    fun localItemById(itemId: String): WishlistItem? = localItems.find { it.id == itemId }

    /**
     * Combines the item and group flows, so a change in either table emits a new pair to the
     * collector.
     */
    private fun observeLocal() {
        viewModelScope.launch {
            combine(
                wishlistRepository.getWishlistItems(currentFamilyId()),
                groupRepository.getGroups(currentFamilyId()),
                WishlistViewModelPairLocal()::invoke
            ).collect(WishlistViewModelLocalCollector(this@WishlistViewModel))
        }
    }

    private fun observeFamily() {
        viewModelScope.launch {
            familyRepository.getFamilyById(currentFamilyId()).collect(WishlistViewModelFamilyCollector(this@WishlistViewModel))
        }
    }

    private fun observeCollapsed() {
        viewModelScope.launch {
            prefs.collapsedWishlistGroups.collect(WishlistViewModelCollapsedCollector(this@WishlistViewModel))
        }
    }

    /**
     * Builds the full group list from scratch on every call, so the result depends only on current
     * field values and the call order between actions does not matter. Own groups come first, then
     * shared groups. Shared groups are included only when archived groups are not being shown.
     */
    internal fun rebuild() {
        val groups = mutableListOf<GroupUi>()
        val userId = currentUserId()
        val wishFilter = _uiState.value.filter
        val showArchived = _uiState.value.showArchived
        val ownCode = ownFamilyCode.value

        // Exactly one of the archived or active sets is kept. With showArchived true, only
        // archived groups appear; with it false, only active ones do.
        localGroups.filter { if (showArchived) it.isArchived else !it.isArchived }.sortedWith(GroupsOldestFirst()).forEach { group ->
            val wishes = localItems
                .filter { it.groupId == group.id }
                .sortedWith(WishesThenNewestFirst(WishesThenByPriority(WishesUnreservedFirst(), this)))
                .map {
                    // The last two booleans are true/false here and false/true for server wishes,
                    // marking where the wish came from. The reserved-by-me flag is true only when
                    // the wish is reserved and reservedBy equals the current user.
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
            // For own groups, the owner-name slot is null and the group's presence in
            // publishPending is passed on, so the screen can offer to publish again.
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
            // When ownCode is null, every server group passes this filter, including our own
            // published ones.
            sharedGroups.value
                .filter { ownCode == null || it.ownerFamilyCode != ownCode }
                .sortedWith(SharedGroupsByUpdatedAt())
                .forEach { group ->
                    val wishes = group.wishes
                        .sortedWith(SharedWishesThenNewestFirst(SharedWishesThenByPriority(SharedWishesUnreservedFirst(), this)))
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
                    // The shared group's subtitle falls back to the owner's family code when the
                    // family name is blank. Guest-side groups get no guest list and both
                    // management flags set to false.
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

        // update keeps fields not set here, such as error, filter and lastRefreshAt.
        _uiState.update {
            // Groups that cannot be managed are dropped once the filter empties them. For example,
            // a shared group whose two wishes are both reserved disappears under NO_RESERVE, while
            // an own group stays visible even with no wishes.
            it.copy(
                isLoading = false,
                groups = groups.filterNot { group -> group.wishes.isEmpty() && !group.canManage },
                collapsedGroupIds = collapsed.value
            )
        }
    }

    /**
     * The filter is applied per group after sorting, so it never reorders wishes. MINE relies on
     * the reservedByMe value computed in rebuild().
     */
    private fun applyFilter(wishes: List<WishUi>, filter: WishlistFilter): List<WishUi> {
        return when (filter) {
            WishlistFilter.ALL -> wishes
            WishlistFilter.NO_RESERVE -> wishes.filter { !it.isReserved }
            WishlistFilter.RESERVED -> wishes.filter { it.isReserved }
            WishlistFilter.MINE -> wishes.filter { it.reservedByMe }
        }
    }

    /**
     * Maps "high" to 0 and "low" to 2. Any other string, including an unknown value, ranks 1, in
     * the middle.
     */
    internal fun priorityRank(priority: String): Int = when (priority) {
        "high" -> 0
        "low" -> 2
        else -> 1
    }

    /**
     * The error is cleared before the add runs, so a message left over from an earlier action does
     * not stay on screen.
     */
    fun addWish(title: String, description: String?, groupId: String?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(error = null)
            WishlistViewModelAddWish(groupId, this@WishlistViewModel, title, description.orEmpty())(this)
        }
    }

    /**
     * A null groupId keeps the wish in its current group instead of ungrouping it.
     */
    fun updateWish(item: WishlistItem, title: String, description: String?, groupId: String?) {
        _uiState.value = _uiState.value.copy(error = null)
        // Both the old and the new group are republished, so a wish moved between groups leaves
        // the old doc and appears in the new one; undo puts the original back.
        viewModelScope.launch(block = UpdateWishBlock(item, title, description, groupId ?: item.groupId, this))
    }

    /**
     * Only wishes present in localItems can be deleted. An id found only in a server group gets
     * the guest error, and an id found nowhere is ignored without a message.
     */
    fun deleteWish(wishId: String) {
        viewModelScope.launch {
            try {
                val removed = localItems.find { it.id == wishId }
                if (removed == null) {
                    if (isRemoteWish(wishId)) setError(GUEST_ERROR)
                    return@launch
                }
                // The delete happens before the republish, so the published doc is built from rows
                // that no longer include the wish.
                wishlistRepository.deleteWishlistItem(wishId)
                publishGroupIfShared(removed.groupId)
                // Undo clears the soft-delete flag on the same row, so the wish returns to its old
                // group and sort order. Only updatedAt moves forward. The group is republished
                // again so guests see it return.
                undoManager.offer(
                    UndoEntry("Удалено: ${removed.title}", WishlistViewModelRestoreDeletedWish(this@WishlistViewModel, removed)::invoke)
                )
            } catch (e: Exception) {
                // Any exception thrown by the delete, the publish or the undo offer ends up as the
                // screen error.
                setError(e.message)
            }
        }
    }

    /**
     * Exceptions thrown by the undo action itself are caught here, because the restore runs inside
     * this coroutine.
     */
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

    /**
     * Ownership means the group is present in the local snapshot. Groups that exist only on the
     * server are never counted as own.
     */
    internal fun isOwnGroup(groupId: String): Boolean = localGroups.any { it.id == groupId }

    private fun isRemoteWish(wishId: String): Boolean =
        sharedGroups.value.any { group -> group.wishes.any { it.wishId == wishId } }

    /**
     * The work runs in the extension function imported under an alias, which avoids a name clash
     * with this public method.
     */
    fun toggleReserved(wish: WishUi) {
        viewModelScope.launch { toggleReservedBlock(wish) }
    }

    fun saveGroup(groupId: String?, name: String, guests: List<SharedFamilyRef>) {
        viewModelScope.launch { saveGroupBlock(name, groupId, guests) }
    }

    /**
     * Like addWish, this clears the previous error before creating the group and sharing it by
     * code.
     */
    fun createGroupWithShare(name: String, code: String?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(error = null)
            WishlistViewModelCreateGroupWithShare(name, this@WishlistViewModel, code)(this)
        }
    }

    /**
     * Deleting is allowed only for own groups. The server doc is deleted last, after every wish
     * has been moved to the fallback group.
     */
    fun deleteGroup(groupId: String) {
        viewModelScope.launch {
            try {
                if (!isOwnGroup(groupId)) {
                    setError(GUEST_ERROR)
                    return@launch
                }
                // The group is deleted before the fallback group is looked up, so deleting the
                // default group itself moves its wishes to another group (or a new default one)
                // rather than back into the deleted group.
                groupRepository.deleteGroup(groupId)
                // May return a group newly created for this family and user. Its id becomes the
                // target for every wish that was in the deleted group.
                val fallbackGroup = groupRepository.getDefaultGroupOrCreate(currentFamilyId(), currentUserId())
                // Uses the localItems snapshot taken before the delete, so the list of wishes to
                // move is the list as it was when the call began.
                localItems.filter { it.groupId == groupId }.forEach {
                    wishlistRepository.updateWishlistItem(it.copy(groupId = fallbackGroup.id))
                }
                sharedClient.deleteGroup(groupId)
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    /**
     * The group must be own, meaning it is in localGroups; otherwise the guest error is shown and
     * nothing is sent.
     */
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
    internal suspend fun shareGroupByCode(group: WishlistGroup, code: String) {
        // Whitespace is trimmed and letters upper-cased before checking, so " ab12cd " becomes
        // "AB12CD" and passes the check. isLetterOrDigit accepts any Unicode letter, not only
        // Latin ones.
        val normalized = code.trim().uppercase()
        if (normalized.length != 6 || !normalized.all { it.isLetterOrDigit() }) {
            setError("Код семьи — 6 символов (буквы и цифры)")
            return
        }
        // The duplicate check runs on the normalized code, so a lowercase copy of a stored code is
        // also rejected.
        if (group.sharedWith.any { it.code == normalized }) {
            setError("Эта семья уже добавлена")
            return
        }
        // The family is resolved before anything is stored. The guest is saved only on Ok, and
        // every other result just sets a message.
        when (val result = sharedClient.resolveFamilyName(normalized)) {
            is ShareResult.Ok -> {
                // The stored guest pairs the normalized code with the name returned by the server.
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

    /**
     * Lets the screen retry a failed publish. On Ok, the group is removed from publishPending
     * inside publishGroupIfShared.
     */
    fun publishGroup(groupId: String) {
        viewModelScope.launch {
            try {
                publishGroupIfShared(groupId)
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    /**
     * The local update removes every guest with this code. The branch below is decided from the
     * group as it was before that update.
     */
    fun removeGuestFamily(groupId: String, code: String) {
        viewModelScope.launch {
            try {
                val group = localGroups.find { it.id == groupId } ?: run {
                    setError(GUEST_ERROR)
                    return@launch
                }
                // When the code is not present, the filter removes nothing, but the group is still
                // written and then republished.
                groupRepository.updateGroup(group.copy(sharedWith = group.sharedWith.filterNot { it.code == code }))
                // A group left without guests is no longer published, so the last guest's access
                // is revoked by deleting the server doc.
                if (group.sharedWith.all { it.code == code }) revokeAccess(group.id, group) else publishGroupIfShared(group.id)
            } catch (e: Exception) {
                setError(e.message)
            }
        }
    }

    /**
     * add() returns false when the id is already in the set, and the id is then removed. So the
     * same call collapses an expanded group and expands a collapsed one.
     */
    fun toggleGroupCollapsed(groupId: String) {
        viewModelScope.launch {
            val next = collapsed.value.toMutableSet()
            if (!next.add(groupId)) next.remove(groupId)
            collapsed.value = next
            // rebuild() runs before the preference is saved, so the screen updates without waiting
            // for the write.
            rebuild()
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

    /**
     * Collapses only the groups currently on screen. Groups hidden by the archive filter or
     * dropped by the wish filter keep their stored state.
     */
    fun collapseAll() {
        viewModelScope.launch {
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
        // This path does not take refreshMutex, so it can run alongside a silent refresh.
        viewModelScope.launch {
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                // The reservation merge uses the list just fetched, before the screen is rebuilt,
                // so local rows are updated from server data first.
                sharedGroups.value = sharedClient.fetchGroups()
                mergeServerReservations(sharedGroups.value)
                // lastRefreshAt is set only on success. A failed fetch keeps the previous
                // timestamp.
                _uiState.value = _uiState.value.copy(isLoading = false, lastRefreshAt = System.currentTimeMillis(), connectionError = false)
                rebuild()
            } catch (e: Exception) {
                // Server unreachable: still rebuild with local data so the UI is not empty,
                // but mark connectionError so the user sees the sync problem. A silent fetch
                // shows no error message.
                _uiState.value = _uiState.value.copy(isLoading = false, error = if (silent) _uiState.value.error else e.message, connectionError = true)
                // sharedGroups is left as it was on failure, so the last server data stays on
                // screen alongside the local groups.
                rebuild()
            }
        }
    }

    /** While a dialog is open the auto-refresh loop skips its ticks. */
    fun setDialogOpen(open: Boolean) { dialogOpen = open }

    /** Starts a loop that refreshes shared groups every 5 seconds when guests are involved. */
    fun startAutoRefresh() {
        // A second call while the loop is running does nothing, so the loop never runs twice.
        if (refreshJob?.isActive == true) return
        refreshJob = viewModelScope.launch {
            while (isActive) {
                // The delay comes before the first fetch, so starting the loop does not refresh
                // right away.
                delay(5_000L)
                // Ticks that fall while a dialog is open, or while no guests are involved, are
                // skipped without fetching.
                if (!dialogOpen && hasGuests()) refreshSharedSilently()
            }
        }
    }

    fun stopAutoRefresh() {
        refreshJob?.cancel()
        refreshJob = null
    }

    /**
     * True when any own group has guests, or when the server list has a group owned by another
     * family. While own is null, any server group with a non-null owner code counts.
     */
    private fun hasGuests(): Boolean {
        val own = ownFamilyCode.value
        return localGroups.any { it.sharedWith.isNotEmpty() } ||
            sharedGroups.value.any { it.ownerFamilyCode != own }
    }

    /** Fetches shared groups without the spinner; skipped while another refresh holds the mutex. */
    private suspend fun refreshSharedSilently() {
        // A held mutex means another silent refresh is running, and this one returns without
        // waiting.
        if (!refreshMutex.tryLock()) return
        try {
            val groups = sharedClient.fetchGroups()
            sharedGroups.value = groups
            mergeServerReservations(groups)
            // Unlike refreshSharedGroups, this never changes isLoading or error. Only the sync
            // flag and the timestamp move.
            _uiState.update { it.copy(connectionError = false, lastRefreshAt = System.currentTimeMillis()) }
            rebuild()
        } catch (_: Exception) {
            // Marks the sync as failed.
            _uiState.update { it.copy(connectionError = true) }
        } finally {
            // Unlock is in finally, so an exception in the fetch or the merge never leaves the
            // mutex held.
            refreshMutex.unlock()
        }
    }

    /**
     * Applies reservations recorded on the server for our own published groups to the
     * local items, writing only rows whose reservation state differs.
     */
    internal suspend fun mergeServerReservations(groups: List<SharedGroupDoc>) {
        // Without our own family code there is no way to tell which server docs are ours, so
        // nothing is merged.
        val own = ownFamilyCode.value ?: return
        groups.asSequence()
            .filter { it.ownerFamilyCode == own }
            .forEach { group ->
                group.wishes.forEach { serverWish ->
                    val existing = localItems.find { it.id == serverWish.wishId } ?: return@forEach
                    // For example, local reserved by A while the server says reserved by B counts
                    // as a difference, and so does local reserved while the server says
                    // unreserved. Two unreserved states count as equal, even if their reservedBy
                    // values differ.
                    val reservationsDiffer = existing.isReserved != serverWish.isReserved ||
                        (serverWish.isReserved && existing.reservedBy != serverWish.reservedBy)
                    if (reservationsDiffer) {
                        // When the server says unreserved, null reserver and null time are passed,
                        // so the local reservation is cleared.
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

    /**
     * Nothing is published for a null id, an unknown owner code, a missing or deleted group, or a
     * group without guests. These cases return without changing publishPending.
     */
    internal suspend fun publishGroupIfShared(groupId: String?) {
        if (groupId == null) return
        val ownerCode = ownFamilyCode.value ?: return
        val group = groupRepository.getGroupByIdOnce(groupId) ?: return
        if (group.isDeleted) return
        if (group.sharedWith.isEmpty()) return
        // Items are read from the repository at publish time rather than from localItems, and
        // filtered down to this group.
        val items = wishlistRepository.getWishlistItemsOnce(currentFamilyId()).filter { it.groupId == groupId }
        // The doc holds the full current wish list, the guest codes and the publish time.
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
                // Success removes the group from the pending set and rebuilds, so the republish
                // prompt goes away.
                publishPending.value = publishPending.value - group.id
                rebuild()
            }
            else -> {
                publishPending.value = publishPending.value + group.id
                rebuild()
                setError(publishErrorMessage(group.name, result))
            }
        }
    }

    /**
     * The Ok branch returns an empty string. publishGroupIfShared handles Ok separately and never
     * asks for this message.
     */
    private fun publishErrorMessage(groupName: String, result: ShareResult<*>): String = when (result) {
        ShareResult.NoAuth -> "Сессия на сервере истекла — войдите заново через Google и нажмите «Опубликовать снова»"
        ShareResult.Forbidden -> "Сервер не подтвердил вашу семью. Откройте Профиль → «Синхронизировать», затем «Опубликовать снова»"
        ShareResult.NotFound -> "Вишлист «$groupName» не найден на сервере — нажмите «Опубликовать снова»"
        is ShareResult.Server -> "Сервер вернул ошибку ${result.code}. Вишлист «$groupName» сохранён на устройстве — нажмите «Опубликовать снова» позже"
        is ShareResult.Network -> "Нет связи с сервером (${result.reason}). Вишлист «$groupName» сохранён на устройстве — нажмите «Опубликовать снова»"
        is ShareResult.Ok -> ""
    }

    /**
     * A group missing from localGroups is ignored without a message.
     */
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
        // to revoke — archiving alone is enough. A retry of a failed revoke still deletes.
        if (group.sharedWith.isEmpty() && groupId !in revokePending.value) {
            revokePending.value = revokePending.value - groupId
            rebuild()
            return
        }
        // On failure, the names in the error come from the guest list passed in, which holds the
        // guests from before archiving.
        val revoked = sharedClient.deleteGroup(groupId)
        if (revoked) {
            revokePending.value = revokePending.value - groupId
        } else {
            revokePending.value = revokePending.value + groupId
            setError(
                "Вишлист в архиве, но доступ семье ${
                    group.sharedWith.joinToString(", ") { it.name }
                } отозвать не удалось — повторите"
            )
        }
        rebuild()
    }

    /**
     * Only the archive flag and timestamp are cleared. Nothing is republished, because the group
     * has no guests left.
     */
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

    /**
     * Replaces any earlier message; only the latest error is kept.
     */
    internal fun setError(message: String?) {
        _uiState.update { it.copy(error = message) }
    }

    fun clearError() { _uiState.update { it.copy(error = null) } }

    /**
     * Shown whenever an action that needs ownership is tried on a group or wish that is not in the
     * local snapshot.
     */
    companion object { const val GUEST_ERROR = "Это вишлист другой семьи — можно только зарезервировать" }
}
