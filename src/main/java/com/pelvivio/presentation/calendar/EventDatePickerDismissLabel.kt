/*
 * Wraps the dismiss text in an invokable object that EventDatePickerSlots.dismissLabel calls as a
 * composable.
 */
package com.pelvivio.presentation.calendar

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object EventDatePickerDismissLabel {
    @Composable
    operator fun invoke() {
        // Label of the dismiss button.
        Text("Отмена")
    }
}
