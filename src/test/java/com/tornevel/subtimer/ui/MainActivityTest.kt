/*
 * Checks the main screen's start and stop path under Robolectric. The start button asks for
 * screen-capture consent, and a granted result starts CaptureService in the foreground with a
 * single stop action. Pressing the button again or firing that action stops the service. Other
 * tests cover a refused consent and a missing overlay permission. Each test begins licensed with
 * notifications allowed and sets the overlay permission itself before launching.
 */
package com.tornevel.subtimer.ui

import android.Manifest
import android.os.Looper
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.tornevel.subtimer.R
import com.tornevel.subtimer.app
import com.tornevel.subtimer.capture.CaptureService
import com.tornevel.subtimer.launchApp
import com.tornevel.subtimer.saveGrant
import com.tornevel.subtimer.textsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun licensed() {
        saveGrant()
        shadowOf(app as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun startRunsTheServiceInTheForegroundAndStopEndsIt() {
        ShadowSettings.setCanDrawOverlays(true)
        val main = launchApp() as MainActivity
        // The stopped state shows 已停止, a 开始 button and the version line.
        assertTrue(textsOf(main.window.decorView).containsAll(listOf("已停止", "开始", "版本：1.0")))
        main.findViewById<View>(R.id.btn_start)!!.performClick()
        // The press launches the consent activity for a result, and feeding RESULT_OK back is what
        // starts the service.
        val consent = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, Intent())
        val start = shadowOf(app as Application).nextStartedService
        assertEquals(CaptureService::class.java.name, start.component!!.className)

        // Robolectric only records the started service, so the test builds one from the same start
        // Intent.
        val service = Robolectric.buildService(CaptureService::class.java, start).create().startCommand(0, 1)
        val notification = shadowOf(service.get()).lastForegroundNotification
        // The foreground notification carries the app title and exactly one action, the stop
        // action; single() fails if there are more.
        assertEquals(app.getString(R.string.notif_title), notification.extras.getString("android.title"))
        assertEquals(app.getString(R.string.notif_action_stop), notification.actions.single().title)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(textsOf(main.window.decorView).containsAll(listOf("运行中", "停止")))
        // No screen capture in this host: the service says so and stays up.
        assertTrue(CaptureService.runtimeState.value.captureInfo.isNotEmpty())

        // While running, the same button stops the service.
        main.findViewById<View>(R.id.btn_start)!!.performClick()
        assertEquals(CaptureService::class.java.name, shadowOf(app as Application).nextStoppedService.component!!.className)
        // The notification's stop action stops the service too.
        service.withIntent(shadowOf(notification.actions.single().actionIntent).savedIntent).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // After destroy the shared runtime state reports not running and the screen shows 已停止
        // again.
        assertFalse(CaptureService.runtimeState.value.running)
        assertTrue(textsOf(main.window.decorView).contains("已停止"))
    }

    @Test
    fun refusedConsentStartsNothing() {
        ShadowSettings.setCanDrawOverlays(true)
        val main = launchApp() as MainActivity
        main.findViewById<View>(R.id.btn_start)!!.performClick()
        val consent = shadowOf(main).nextStartedActivityForResult
        // A cancelled consent with no data starts no service and only shows a toast.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(app as Application).nextStartedService)
        assertEquals("未授权录屏，无法开始", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun missingOverlayPermissionExplainsAndOpensTheSetting() {
        ShadowSettings.setCanDrawOverlays(false)
        val main = launchApp() as MainActivity
        main.findViewById<View>(R.id.btn_start)!!.performClick()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // "Don't remind again": the next press goes straight to the setting.
        main.findViewById<View>(R.id.btn_start)!!.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertNotNull(next)
        // Exactly one activity is started, the overlay-permission settings screen, and no dialog
        // comes first.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.action)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
