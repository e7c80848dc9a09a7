package com.pelvivio.util

/**
 * Finds clickable links in plain text. Понимает ссылки со схемой
 * и «голые» доменные адреса (t.me/chan).
 *
 * TLD голого домена без пути проверяется по белому списку.
 */
object LinkParser {

    /** Все ссылки в [text], по порядку появления. */
    fun findLinks(text: String): List<TextLink> {
        if (text.isBlank()) return emptyList()
        // 1) Явные ссылки со схемой — всегда ссылки.
        val withScheme = SCHEME_LINK.findAll(text).toList()
        val result = mutableListOf<TextLink>()
        for (match in withScheme) addLink(text, match.range.first, match.range.last + 1, result)
        // 2) Голые домены — только если не лежат внутри ссылки со схемой.
        for (match in BARE_LINK.findAll(text)) {
            val s = match.range.first
            val e = match.range.last + 1
            if (withScheme.any { s >= it.range.first && e <= it.range.last + 1 }) continue
            if (s > 0 && text[s - 1] == '@') continue // часть email
            val token = text.substring(s, e)
            val host = token.substringBefore('/')
            val hasPath = token.contains('/')
            val tld = host.substringAfterLast('.').lowercase()
            // "file.txt" is dropped, but "example.zz/a" is kept because it has a path.
            if (!hasPath && tld !in KNOWN_TLDS) continue // голый домен ценится только по TLD
            addLink(text, s, e, result)
        }
        // Links are added in two passes, so appearance order is restored here.
        return result.sortedBy { it.start }
    }

    /** Нормализует распознанный адрес в открываемый url (добавляет https://). */
    fun toUrl(raw: String): String =
        if (raw.startsWith("http://", ignoreCase = true) ||
            raw.startsWith("https://", ignoreCase = true)
        ) raw
        else "https://$raw"

    private fun addLink(text: String, start: Int, endExclusive: Int, into: MutableList<TextLink>) {
        // Отрезаем хвостовую пунктуацию, прилипшую к ссылке в предложении.
        var end = endExclusive
        // "t.me/x)." is trimmed to "t.me/x". The stored end is the trimmed end.
        while (end > start && text[end - 1] in TRAILING) end--
        if (end <= start) return
        val raw = text.substring(start, end)
        into.add(TextLink(start, end, toUrl(raw)))
    }

    private const val TRAILING = ".,);:!?\"'»”>]"

    /**
     * \S+ runs to the next whitespace, so trailing punctuation is caught here and trimmed in
     * addLink.
     */
    private val SCHEME_LINK = Regex(
        """(?i)\b(?:https?://|www\.)\S+"""
    )

    // Голый домен: слова через точки + TLD, затем опциональный путь/хвост.
    private val BARE_LINK = Regex(
        """(?i)\b(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\.)+[a-z]{2,24}(?:/\S*)?"""
    )

    private val KNOWN_TLDS = setOf(
        "ru", "com", "net", "org", "io", "me", "info", "store", "app", "dev",
        "site", "online", "shop", "pro", "xyz", "tv", "co", "su", "by", "kz",
        "ua", "de", "uk", "ai", "cloud", "tech", "club", "space", "life",
        "plus", "link", "page", "moscow"
    )
}
