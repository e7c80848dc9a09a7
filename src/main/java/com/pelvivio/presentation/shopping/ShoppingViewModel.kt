/*
 * Holds the shopping list screen state. On creation it subscribes to the repository's item stream
 * for the current family, hides other users' personal items, sorts the rest and publishes them
 * through uiState. Each user action launches a coroutine that writes through the repository, and
 * the list in uiState only changes when the stream emits again. Toggle, edit and delete give the
 * undo manager an entry whose action writes back a saved copy of the item. Exceptions from any of
 * these land in the error field until clearError is called.
 */
package com.pelvivio.presentation.shopping

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvivio.data.local.entity.ShoppingItem
import com.pelvivio.data.repository.ShoppingRepository
import com.pelvivio.data.undo.UndoEntry
import com.pelvivio.data.undo.UndoManager
import com.pelvivio.session.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.comparisons.compareBy
import kotlin.comparisons.compareValues
import kotlin.comparisons.thenComparator

@HiltViewModel
class ShoppingViewModel @Inject constructor(
    private val shoppingRepository: ShoppingRepository,
    private val sessionManager: SessionManager,
    private val undoManager: UndoManager
) : ViewModel() {

    /**
     * When the session has no ids, these fixed fallbacks are used for both reads and writes.
     */
    private fun currentFamilyId() = sessionManager.familyIdOrNull() ?: "demo-family"
    private fun currentUserId() = sessionManager.userIdOrNull() ?: "temp-user-id"
    /**
     * This is a getter, so it reads the session again on every access.
     */
    val currentUserId: String get() = currentUserId()

    private val _uiState = MutableStateFlow(ShoppingUiState())
    val uiState: StateFlow<ShoppingUiState> = _uiState.asStateFlow()

    /**
     * This is the undo manager's flow exposed directly, kept separate from uiState.
     */
    val undoEntry: StateFlow<UndoEntry?> = undoManager.entry

    init {
        loadItems()
    }

    private fun loadItems() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // The user id is read once when loading starts, so the personal-item filter keeps
                // that id for the whole life of the subscription.
                val uid = currentUserId()
                // collect suspends for as long as the stream runs. Each emission replaces the
                // whole list and clears isLoading, and the catch only sees failures of the stream
                // itself.
                shoppingRepository.getShoppingItems(currentFamilyId()).collect { items ->
                    // Чужие личные позиции не показываем
                    val visible = items.filter { !it.isPersonal || it.createdBy == uid }
                    _uiState.update { it.copy(isLoading = false, items = sortItems(visible)) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    /**
     * Сортировка списка покупок для UI:
     *  1. Активные (!isCompleted) раньше купленных (isCompleted).
     *  2. Внутри активных — по [ShoppingItem.position] (ручной порядок).
     *  3. Внутри купленных — по completedAt desc (свежее сверху), fallback
     *     на updatedAt.
     */
    private fun sortItems(items: List<ShoppingItem>): List<ShoppingItem> = items.sortedWith(
        compareBy<ShoppingItem> { it.isCompleted }.thenComparator { a, b ->
            if (a.isCompleted) {
                // The first comparator already groups by isCompleted, so both items here share a's
                // state. Passing b before a makes the order newest first: completedAt 200 sorts
                // above 100, and an item with no completedAt uses updatedAt instead.
                compareValues(b.completedAt ?: b.updatedAt, a.completedAt ?: a.updatedAt)
            } else {
                compareValues(a.position, b.position)
            }
        }
    )

    /** Следующий position для нового item'а — на минимальный -1000, чтобы попасть в начало. */
    private fun nextPosition(): Long {
        // This reads the list as it is at call time. For example, active positions 0 and 500 give
        // -1000, which sorts first; an empty list also gives -1000.
        val min = _uiState.value.items
            .filter { !it.isCompleted }
            .minOfOrNull { it.position } ?: 0L
        return min - 1000L
    }

    /**
     * Drag & drop: переставить активный элемент на новую позицию.
     * Работает только среди активных; целевой индекс ограничивается границами списка.
     */
    fun moveItem(id: String, toIndex: Int) {
        // Indices count active items only, in their uiState order. That order is already ascending
        // by position because of sortItems.
        val current = _uiState.value.items.filter { !it.isCompleted }
        val fromIndex = current.indexOfFirst { it.id == id }
        // The early return for an unknown id also covers an empty list, where coerceIn(0, -1)
        // below would throw.
        if (fromIndex < 0) return
        val target = toIndex.coerceIn(0, current.size - 1)
        if (fromIndex == target) return

        val mutable = current.toMutableList()
        val moved = mutable.removeAt(fromIndex)
        mutable.add(target, moved)

        viewModelScope.launch {
            try {
                // Only the ids of active items are sent, in their new order. The list on screen
                // updates when the stream re-emits.
                shoppingRepository.reorderShoppingItems(mutable.map { it.id })
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /**
     * Сдвинуть активный item в пределах группы категории вверх/вниз.
     * direction: -1 (вверх), +1 (вниз).
     */
    fun moveItemInGroup(itemId: String, category: String, direction: Int) {
        val sortedGlobal = _uiState.value.items
            .filter { !it.isCompleted }
            .sortedBy { it.position }
        // These are global indices of the category's items. For example, with [A(x), B(y), C(x)],
        // moving C up in x gives groupIndices [0, 2], relativeIdx 1 and newRelative 0.
        val groupIndices = sortedGlobal.indices.filter { sortedGlobal[it].category == category }
        val relativeIdx = groupIndices.indexOfFirst { sortedGlobal[it].id == itemId }
        if (relativeIdx < 0) return
        val newRelative = relativeIdx + direction
        // A move past either end of the group does nothing.
        if (newRelative !in groupIndices.indices) return

        // Переносим элемент на global-индекс соседа по группе
        val a = groupIndices[relativeIdx]
        val b = groupIndices[newRelative]
        val mutable = sortedGlobal.toMutableList()
        // Continuing the example, a=2 and b=0, so the list becomes [C, A, B]. Moving down also
        // works after removeAt shifts the list: A with a=0 and b=2 ends as [B, C, A].
        mutable.add(b, mutable.removeAt(a))

        viewModelScope.launch {
            try {
                shoppingRepository.reorderShoppingItems(mutable.map { it.id })
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    fun addShoppingItem(title: String, category: String, quantity: String?, isPersonal: Boolean = false, isUrgent: Boolean = false) {
        viewModelScope.launch {
            try {
                shoppingRepository.createShoppingItem(
                    familyId = currentFamilyId(),
                    title = title,
                    category = category,
                    quantity = quantity,
                    createdBy = currentUserId(),
                    isPersonal = isPersonal,
                    isUrgent = isUrgent,
                    position = nextPosition()
                )
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /** Переключает куплена/не куплена и оставляет undo. */
    fun toggleItemBought(itemId: String) {
        viewModelScope.launch {
            try {
                val items = _uiState.value.items
                // The item is looked up in the current uiState; an id that isn't there does
                // nothing.
                val item = items.firstOrNull { it.id == itemId } ?: return@launch

                val makingBought = !item.isCompleted
                val updated = item.copy(
                    isCompleted = makingBought,
                    completedAt = if (makingBought) System.currentTimeMillis() else null,
                    completedBy = if (makingBought) currentUserId() else null
                )
                shoppingRepository.updateShoppingItem(updated)

                val pastTense = if (makingBought) "Куплено" else "Возвращено"
                // The undo entry is offered only after the update succeeds. Its action writes back
                // the untouched snapshot, which restores every field.
                undoManager.offer(
                    UndoEntry(message = "$pastTense: ${item.title}") {
                        shoppingRepository.updateShoppingItem(item)
                    }
                )
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /** Создаёт копию item'а. */
    fun duplicateShoppingItem(itemId: String) {
        viewModelScope.launch {
            try {
                val original = _uiState.value.items.firstOrNull { it.id == itemId } ?: return@launch
                // No undo entry is offered for a duplicate.
                shoppingRepository.duplicateShoppingItem(original)
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /** Обновляет item и оставляет undo. */
    fun updateShoppingItem(item: ShoppingItem) {
        viewModelScope.launch {
            try {
                // The previous value is captured before the write. Undo is offered only when the
                // item was known and actually changed.
                val previous = _uiState.value.items.firstOrNull { it.id == item.id }
                shoppingRepository.updateShoppingItem(item)
                if (previous != null && previous != item) {
                    undoManager.offer(
                        UndoEntry(message = "Изменено: ${item.title}") {
                            shoppingRepository.updateShoppingItem(previous)
                        }
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    fun deleteShoppingItem(itemId: String) {
        viewModelScope.launch {
            try {
                val item = _uiState.value.items.firstOrNull { it.id == itemId }
                // The creator check depends on the item being in uiState. An id that isn't there
                // skips the check, still calls delete, and offers no undo.
                if (item != null && item.createdBy != currentUserId()) {
                    _uiState.update { it.copy(error = "Удалить может только создатель записи") }
                    return@launch
                }
                shoppingRepository.deleteShoppingItem(itemId)
                if (item != null) {
                    undoManager.offer(
                        UndoEntry(message = "Удалено: ${item.title}") {
                            // Undo writes the saved item back with isDeleted set to false instead
                            // of creating it again.
                            shoppingRepository.updateShoppingItem(item.copy(isDeleted = false))
                        }
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    fun undo() {
        viewModelScope.launch {
            try {
                // Failures inside the undo action are reported through the error field too.
                undoManager.undo()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /**
     * Drops the pending entry without running its action.
     */
    fun clearUndo() = undoManager.clear()
    fun clearError() = _uiState.update { it.copy(error = null) }
}
