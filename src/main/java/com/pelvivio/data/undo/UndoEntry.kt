package com.pelvivio.data.undo

/** A single reversible action: a message plus the suspend function that undoes it. */
data class UndoEntry(val message: String, val restore: suspend () -> Unit)
