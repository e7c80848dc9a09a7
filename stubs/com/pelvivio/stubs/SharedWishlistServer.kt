package com.pelvivio.stubs

/** Replacement of the shared-wishlist server (SharedWishlistClient), on [ReplacementServer]. */
internal fun ReplacementServer.installSharedWishlistServer() {
}
