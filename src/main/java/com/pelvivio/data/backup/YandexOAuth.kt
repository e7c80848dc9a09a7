package com.pelvivio.data.backup

import java.net.URLEncoder

/** Хелперы OAuth 2.0 (implicit flow) для Яндекс.Диска: URL авторизации
 * и извлечение access_token из redirect-URI. */
object YandexOAuth {

    val AUTHORIZE_URL: String get() = System.getProperty("pelvivio.yandex.oauth.url", "https://oauth.yandex.ru/authorize")

    /**
     * @param clientId ID OAuth-приложения Яндекса.
     * @param redirectUri адрес перенаправления после авторизации.
     * @param scopes пробел-разделённые права OAuth.
     */
    fun authorizeUrl(clientId: String, redirectUri: String, scopes: String): String {
        require(clientId.isNotBlank()) { "Не настроен YANDEX_CLIENT_ID (см. Constants и README)" }
        // response_type=token selects the implicit flow, so the token comes back in the URI
        // fragment.
        return "$AUTHORIZE_URL?response_type=token" +
            "&client_id=${enc(clientId)}" +
            "&redirect_uri=${enc(redirectUri)}" +
            "&scope=${enc(scopes)}"
    }

    /** Извлекает `access_token` из фрагмента redirect-URI `…#access_token=…&…`. */
    fun extractTokenFromUri(uriString: String): String? {
        // Without '#', the fragment is empty and the result is null.
        val fragment = uriString.substringAfter('#', missingDelimiterValue = "")
        if (fragment.isBlank()) return null
        // The first non-blank access_token wins; a pair without '=' gets an empty value and is
        // skipped.
        return fragment.split('&')
            .map { it.substringBefore('=') to it.substringAfter('=', missingDelimiterValue = "") }
            .firstOrNull { it.first == "access_token" && it.second.isNotBlank() }
            ?.second
    }

    /**
     * URLEncoder turns spaces into '+', so scopes "a b" become "a+b".
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")
}
