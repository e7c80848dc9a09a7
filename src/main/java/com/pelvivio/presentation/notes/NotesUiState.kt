package com.pelvivio.presentation.notes

import com.pelvivio.data.local.entity.Note

// --- UI State ---

data class NotesUiState(
    val isLoading: Boolean = false,
    val notes: List<Note> = emptyList(),
    val error: String? = null
)
