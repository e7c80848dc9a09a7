package com.pelvivio.stubs

/** Replacement of Yandex Disk's REST API and its OAuth page (YandexDiskClient, YandexOAuth), on [ReplacementServer]. */
internal fun ReplacementServer.installYandexDisk() {
}
