/*
 * Keeps one Gson instance, built on first access, for shared use.
 */
package com.pelvivio.data.wishlist

import com.google.gson.Gson

object GsonHolder {
    val gson: Gson = Gson()
}
