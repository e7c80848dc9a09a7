/*
 * Pairs each stored recurrence rule with its Russian label; of() matches the exact rule and falls
 * back to NONE for null or unknown ones.
 */
package com.pelvivio.util

enum class RecurrenceOption(val rule: String?, val label: String) {
    NONE(null, "Не повторять"),
    DAILY(DateUtils.RULE_DAILY, "Ежедневно"),
    WEEKLY(DateUtils.RULE_WEEKLY, "Еженедельно"),
    MONTHLY(DateUtils.RULE_MONTHLY, "Ежемесячно"),
    YEARLY(DateUtils.RULE_YEARLY, "Ежегодно");

    companion object {
        fun of(rule: String?): RecurrenceOption = entries.firstOrNull { it.rule == rule } ?: NONE
    }
}
