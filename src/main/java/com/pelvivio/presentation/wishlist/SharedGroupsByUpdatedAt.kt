/*
 * Orders shared group documents by update time ascending, so the least recently updated comes
 * first.
 */
package com.pelvivio.presentation.wishlist

import com.pelvivio.data.wishlist.SharedGroupDoc

internal class SharedGroupsByUpdatedAt : Comparator<SharedGroupDoc> {
override fun compare(a: SharedGroupDoc, b: SharedGroupDoc): Int = compareValues(a.updatedAt, b.updatedAt)
}
