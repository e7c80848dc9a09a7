package com.pelvivio.data.backup

/** Требуется авторизация на сервере. */
class ServerAuthRequired(message: String) : Exception(message)
