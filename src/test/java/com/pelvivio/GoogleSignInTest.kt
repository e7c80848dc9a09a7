/*
 * Drives Google sign-in from start to finish under Robolectric. setUp starts the replacement
 * server through the driver and stores the account to pick in a system property that
 * GoogleSignInStandIn reads. Each UI test then starts the app, taps the Google button and checks
 * the user row in Room and the session and tokens in preferences. The server JWT is fetched only
 * after the session is stored, so the tests poll preferences rather than the screen. The last test
 * skips the UI and calls ServerAuthClient directly against the same server, reading tokensIssued
 * to tell when a real exchange happened.
 */
package com.pelvivio

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.pelvivio.data.backup.ServerAuthClient
import com.pelvivio.data.prefs.DataStoreUserPreferencesRepository
import com.pelvivio.stubs.GoogleSignInStandIn
import com.pelvivio.stubs.ReplacementServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val driver = AppDriver(compose)
    private lateinit var server: ReplacementServer
    /**
     * This is a getter, so every use builds a fresh repository over driver.app instead of caching
     * one.
     */
    private val prefs get() = DataStoreUserPreferencesRepository(driver.app)

    @Before
    fun setUp() {
        server = driver.startServer()
        // The value joins the account's address and display name with a bar. The cancellation test
        // clears the property so the chooser returns no account.
        System.setProperty(GoogleSignInStandIn.ACCOUNT_PROPERTY, "anna@example.com|Анна")
    }

    @After
    fun tearDown() = driver.finish()

    private fun signInWithGoogle() {
        driver.click("Войти через Google")
        driver.waitFor("Ваша семья")
    }

    /** The exchange for the server's JWT runs after the session is set. */
    private fun awaitJwt(): String {
        // Polls until a JWT is stored, then reads it once more to return it.
        driver.until { runBlocking { prefs.serverJwt.first() } != null }
        return runBlocking { prefs.serverJwt.first()!! }
    }

    /** The session is stored a moment after the screen moves on. */
    private fun userOfSession() = runBlocking {
        driver.until { runBlocking { prefs.session.first() } != null }
        // Looks up the session's user id in the Room database, so the checks cover the stored user
        // row and not only what the screen shows.
        driver.app.database.userDao().getUserById(prefs.session.first()!!.userId).first()!!
    }

    @Test
    fun newUserSignsInAndTheServerTokenIsReusedUntilItExpires() = runBlocking {
        driver.start()
        signInWithGoogle()
        val user = userOfSession()
        assertEquals("anna@example.com" to "Анна", user.email to user.displayName)
        val jwt = awaitJwt()
        assertNotNull(prefs.googleIdToken.first())
        // With a valid JWT already stored, ensureJwt returns that same string. The count of one
        // below proves no second exchange took place.
        assertEquals(jwt, ServerAuthClient(prefs).ensureJwt())
        assertEquals(1, server.tokensIssued)
    }

    @Test
    fun sameAccountAgainIsTheSameUser() = runBlocking {
        driver.start()
        signInWithGoogle()
        val first = userOfSession()
        // Clearing the session directly is enough to bring the sign-in button back. Signing in
        // again with the same account must then reuse the existing row, which the lookup by email
        // below confirms.
        prefs.clearSession()
        driver.waitFor("Войти через Google")
        signInWithGoogle()
        assertEquals(first.id, userOfSession().id)
        assertEquals(first.id, driver.app.database.userDao().getUserByEmail("anna@example.com")!!.id)
    }

    @Test
    fun gatewayDownStillSignsInWithoutToken() = runBlocking {
        // With the server's auth endpoint off, sign-in still finishes locally and only the JWT
        // stays empty.
        server.authAvailable = false
        driver.start()
        signInWithGoogle()
        assertEquals("anna@example.com", userOfSession().email)
        assertNull(prefs.serverJwt.first())
    }

    @Test
    fun cancelledChoiceStaysOnSignInWithoutError() {
        System.clearProperty(GoogleSignInStandIn.ACCOUNT_PROPERTY)
        driver.start()
        driver.click("Войти через Google")
        // The sign-in has ended once its controls are enabled again.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Войти через Google") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        driver.waitFor("Ваше имя")
        // A substring search over all nodes for the error word must find nothing.
        assertTrue(compose.onAllNodes(hasText("Ошибка", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun logoutClearsCredentialStateAndSession() = runBlocking {
        driver.start()
        signInWithGoogle()
        driver.type("Название семьи", "Ивановы")
        driver.click("Создать семью")
        awaitJwt()
        driver.openTab("Профиль")
        // The counter is read before logout, so the check below shows exactly one credential-state
        // clear for one logout.
        val cleared = GoogleSignInStandIn.clearedCount
        driver.click("Выйти из аккаунта")
        driver.click("Выйти")
        driver.waitFor("Войти через Google")
        assertEquals(cleared + 1, GoogleSignInStandIn.clearedCount)
        assertNull(prefs.session.first())
        assertNull(prefs.serverJwt.first())
    }

    @Test
    fun serverTokenRulesExpiryMalformedAndInvalidation() = runBlocking {
        // The app is never started here; the client works only with preferences and the server
        // that setUp started.
        val auth = ServerAuthClient(prefs)
        // No JWT and no Google token: nothing to exchange.
        assertNull(auth.ensureJwt())
        assertNotNull(auth.lastError)
        prefs.saveGoogleIdToken(GoogleSignInStandIn.idToken("anna@example.com", "Анна"))
        // An expired JWT is exchanged again; a malformed one counts as expired.
        server.jwtLifetimeSeconds = -60
        val expired = auth.ensureJwt()!!
        server.jwtLifetimeSeconds = 3600
        val fresh = auth.ensureJwt()!!
        assertTrue(expired != fresh)
        prefs.saveServerJwt("not-a-jwt")
        assertTrue(auth.ensureJwt() != "not-a-jwt")
        // The three exchanges are the expired token, its fresh replacement, and the token that
        // replaced the malformed string.
        assertEquals(3, server.tokensIssued)
        // A refused token is dropped (what the servers' 401 answers trigger), so the next call exchanges.
        auth.invalidate()
        assertNull(prefs.serverJwt.first())
        auth.ensureJwt()
        // The call right after invalidate is the fourth exchange.
        assertEquals(4, server.tokensIssued)
        // A refused Google token leaves no JWT and says why.
        prefs.saveServerJwt(null)
        // Clearing the JWT first forces an exchange, so the outcome depends only on this Google
        // token.
        prefs.saveGoogleIdToken("a.b.c")
        assertNull(auth.ensureJwt())
        assertTrue(auth.lastError!!.contains("401"))
    }
}
