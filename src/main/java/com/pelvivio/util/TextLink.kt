package com.pelvivio.util

/** Ссылка, найденная в тексте. [start]/[end] — диапазон исходного фрагмента. */
data class TextLink(val start: Int, val end: Int, val url: String)
