package com.pelvivio.data.update

/** Версия из ленты обновлений: имя, код сборки и описание изменений. */
data class AppUpdateInfo(
    val versionName: String,
    val versionCode: Int,
    val notes: String,
)
