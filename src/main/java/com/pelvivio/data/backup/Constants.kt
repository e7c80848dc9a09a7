package com.pelvivio.data.backup

/**
 * Настройки внешних сервисов. YANDEX_CLIENT_ID — ID OAuth-приложения Яндекса, задаётся системным
 * свойством `pelvivio.yandex.clientId` (см. README); ключа по умолчанию нет.
 */
object Constants {
    val YANDEX_CLIENT_ID: String
        get() = System.getProperty("pelvivio.yandex.clientId", "")

    /** Адрес возврата после авторизации Яндекса; его принимает MainActivity. */
    const val YANDEX_REDIRECT_URI = "pelvivio://yandex-oauth"
}
