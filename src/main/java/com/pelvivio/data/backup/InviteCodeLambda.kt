package com.pelvivio.data.backup

/** Builds the invite code from the sync url and key; null when either is missing. */
internal class InviteCodeLambda {
    suspend operator fun invoke(url: String?, key: String?): String? {
        // Blank values count as missing too, so a code is never built from them.
        if (url.isNullOrBlank() || key.isNullOrBlank()) return null
        return InviteCodec.encode(SyncInvite(url, key))
    }
}
