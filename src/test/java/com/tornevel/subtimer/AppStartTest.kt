package com.tornevel.subtimer

import com.tornevel.subtimer.ui.LicenseActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start command: the launcher start, and the texts of the screen it lands on. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun unlicensedStartLandsOnLicenceScreen() {
        val screen = launchApp()
        val texts = textsOf(screen.window.decorView)
        println("== ${screen.javaClass.simpleName} ==")
        texts.forEach { println(it) }
        assertTrue(screen is LicenseActivity)
        assertTrue(texts.contains("卡密激活"))
    }
}
