/*
 * IOException with a fixed message saying Yandex Disk is not connected.
 */
package com.pelvivio.data.backup

import java.io.IOException

class YandexAuthRequired : IOException("Яндекс.Диск не подключён — подключите его на вкладке «Ещё»")
