/*
 * Wraps the confirm text in an invokable object that EventDatePickerSlots.confirmLabel calls as a
 * composable.
 */
package com.pelvivio.presentation.calendar

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object EventDatePickerConfirmLabel {
    @Composable
    operator fun invoke() {
        // Label of the confirm button.
        Text("ОК")
    }
}
