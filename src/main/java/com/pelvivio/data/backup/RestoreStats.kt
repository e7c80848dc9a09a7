/*
 * Holds two counts, added and updated, as one immutable value.
 */
package com.pelvivio.data.backup

data class RestoreStats(val added: Int, val updated: Int)
