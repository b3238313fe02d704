/*
 * Tests the licence flow: the login screen's input checks, signature checks on card strings, the
 * rules that turn a verified card into a LicenseGrant, and the signed file that keeps a grant for
 * one device. A card is a prefix, a number and a ten-character signature from LicenseCrypto.sign10
 * over the first two fields. Activation and file reads take the current time as an argument, so
 * expiry is tested with fixed numbers rather than a clock.
 */
package com.tornevel.subtimer.license

import android.content.ContextWrapper
import android.widget.EditText
import android.widget.TextView
import com.tornevel.subtimer.R
import com.tornevel.subtimer.app
import com.tornevel.subtimer.launchApp
import com.tornevel.subtimer.license.LicenseRules.Outcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LicenseTest {
    /**
     * One hour in milliseconds; every time in this class is in epoch milliseconds.
     */
    private val hour = 3600_000L

    @Test
    fun licenceScreenRefusesEmptyMalformedAndForgedCardsAndSavesNothing() {
        val screen = launchApp()
        val input = screen.findViewById<EditText>(R.id.license_input)!!
        val error = screen.findViewById<TextView>(R.id.license_error)!!
        val login = screen.findViewById<TextView>(R.id.license_login)!!

        // An empty field, text that is not shaped like a card, and a well-formed card with a bad
        // signature each give their own error.
        login.performClick()
        assertEquals("请输入卡密", error.text.toString())
        input.setText("not a card")
        login.performClick()
        assertEquals("卡密格式不正确", error.text.toString())
        input.setText("abcd-24-0123456789")
        // The input upper-cases text as it is set, so a lower-case card still matches the format.
        assertEquals("ABCD-24-0123456789", input.text.toString())
        login.performClick()
        assertEquals("卡密无效", error.text.toString())
        // A refused card stores no licence and the screen stays open.
        assertNull(LicenseStore.load(app))
        assertTrue(!screen.isFinishing)

        screen.findViewById<TextView>(R.id.license_get)!!.performClick()
        // The get-card button shows the license_no_url message and starts no activity.
        assertEquals(app.getString(R.string.license_no_url), error.text.toString())
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun cardCheckRejectsAnEditedFieldAndBadNumbers() {
        val payload = "ABCD-24"
        val sig = LicenseCrypto.sign10(payload)
        assertEquals(10, sig.length)
        // Changing 24 to 48 keeps the format but breaks the signature, while a zero number or an
        // extra field is a format error.
        assertEquals(LicenseCrypto.Result.Invalid("卡密无效"), LicenseCrypto.verify("ABCD-48-$sig"))
        assertEquals(LicenseCrypto.Result.Invalid("卡密格式不正确"), LicenseCrypto.verify("ABCD-0-$sig"))
        assertEquals(LicenseCrypto.Result.Invalid("卡密格式不正确"), LicenseCrypto.verify("ABCD-24-X-$sig"))
    }

    @Test
    fun activationRules() {
        val now = 1_000_000_000L
        val card = LicenseCrypto.Result.Ok("K1", 24 * hour, null)
        // The device id "unknown" is refused even for a valid card.
        assertTrue(LicenseRules.activate(card, "unknown", null, now) is Outcome.Rejected)
        assertEquals(
            Outcome.Rejected("这张卡已经过期", expired = true),
            LicenseRules.activate(card.copy(deadline = now - 1), "M", null, now),
        )
        val fresh = LicenseRules.activate(card, "M", null, now) as Outcome.Activated
        // From now = 1_000_000_000, a first activation expects expireAt = now + 30 h and a last
        // field of now + 24 h.
        assertEquals(LicenseGrant("K1", "M", now, now + 30 * hour, now + 24 * hour), fresh.grant)
        // An active grant is kept on its own device and refuses another.
        assertEquals(Outcome.Activated(fresh.grant, false), LicenseRules.activate(card, "M", fresh.grant, now + hour))
        assertTrue(LicenseRules.activate(card, "OTHER", fresh.grant, now + hour) is Outcome.Rejected)
        // After expiry the same card extends from now; the expiry never shrinks.
        val later = now + 31 * hour
        val again = LicenseRules.activate(card, "M", fresh.grant, later) as Outcome.Activated
        assertTrue(again.extended)
        assertEquals(later + 30 * hour, again.grant.expireAt)
    }

    @Test
    fun signedFileRoundTripsAndRefusesTamperingOrAnotherDevice() {
        // Robolectric mounts no media directory: hand the store one.
        val dir = File(app.filesDir, "media")
        // Overriding getExternalMediaDirs points the store at a folder under filesDir.
        val ctx = object : ContextWrapper(app) {
            override fun getExternalMediaDirs() = arrayOf(dir)
        }
        val now = System.currentTimeMillis()
        val grant = LicenseGrant("K1", "M", now, now + hour, now + hour / 2)
        assertTrue(LicenseFileStore.write(ctx, grant))
        assertEquals(grant, LicenseFileStore.read(ctx, "M", now))
        assertNull(LicenseFileStore.read(ctx, "OTHER", now))
        // At now + hour the grant's expiry has been reached, so the read returns null.
        assertNull(LicenseFileStore.read(ctx, "M", now + hour))
        val file = File(dir, "tornevel_license.dat")
        // Rewriting the expiry field between its '|' separators without signing again must make
        // the next read fail.
        file.writeText(file.readText().replace("|${now + hour}|", "|${now + 100 * hour}|"))
        assertNull(LicenseFileStore.read(ctx, "M", now))
    }
}
