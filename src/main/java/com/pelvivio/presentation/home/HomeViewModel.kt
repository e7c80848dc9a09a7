package com.pelvivio.presentation.home

import com.pelvivio.data.local.entity.Event

fun isVisibleForUser(isPersonal: Boolean, createdBy: String?, me: String): Boolean =
    !isPersonal || createdBy == me

/**
 * Unlike isVisibleForUser, listed participants also see personal events.
 */
fun isEventVisibleForUser(
    event: Event,
    me: String
): Boolean = !event.isPersonal || event.createdBy == me || me in event.participants
