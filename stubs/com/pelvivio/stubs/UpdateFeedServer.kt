package com.pelvivio.stubs

/** Replacement of the update feed (AppUpdateClient), on [ReplacementServer]. */
internal fun ReplacementServer.installUpdateFeed() {
}
