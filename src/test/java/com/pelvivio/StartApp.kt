package com.pelvivio

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import com.pelvivio.stubs.ReplacementServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command. It starts the app in Robolectric the way Android does
 * (the manifest's PelviVioApp, then MainActivity), beside the replacement servers, and saves a
 * picture of the screen it shows to app/target/start-screen.png (or the path in
 * -Dpelvivio.screenshot).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = ReplacementServer.start()
        try {
            AppDriver(compose).start()
            compose.waitForIdle()
            val file = File(System.getProperty("pelvivio.screenshot", "target/start-screen.png")).absoluteFile
            file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to $file")
        } finally {
            server.stop()
        }
    }
}
