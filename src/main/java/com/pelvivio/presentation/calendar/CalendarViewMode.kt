package com.pelvivio.presentation.calendar

// Вид отображения календаря
enum class CalendarViewMode { LIST, MONTH }
