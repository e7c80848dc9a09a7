package com.pelvivio.stubs

/** Replacement of the family snapshot server (ServerSnapshotTransport), on [ReplacementServer]. */
internal fun ReplacementServer.installSnapshotServer() {
}
