/*
 * Enum of three item kinds: task, event and shopping entry.
 */
package com.pelvivio.presentation.home

enum class AddItemType { TASK, EVENT, SHOPPING }
