/*
 * Runs a first app start under Robolectric against the servers begun by startStandIns. The mode
 * selection screen must first open the terms, and acknowledging them must clear the need to show
 * them. The test then waits for the anonymous user, checks the first page's texts and action bar,
 * and renders the page to a PNG. After a home is created, a fresh start must go straight to
 * MainActivity.
 */
package com.draratra.wiz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.front.activities.usermgmt.selectionmode.ModeSelectionActivity
import com.draratra.wiz.front.activities.usermgmt.selectionmode.TermOfUseActivity
import com.draratra.wiz.front.customviews.webview.WizWebView
import com.draratra.wiz.managers.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the app started as a new user would, with the server and lamp stand-ins;
 * prints what the first page shows and saves a picture of it as target/first-page.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun firstStartShowsTheTermsThenTheFirstPageAndLaterTheMainScreen() {
        val server = startStandIns()
        // Forces the terms to count as unacknowledged, whatever an earlier test left in this
        // static flag, so the first start has to ask for them.
        TermOfUseActivity.termOfUseAcknowledge = false

        val start = Robolectric.buildActivity(ModeSelectionActivity::class.java).setup()
        // The terms screen is started for a result, so it is read from the for-result queue, not
        // the plain one.
        val termsIntent = shadowOf(start.get()).nextStartedActivityForResult.intent
        assertEquals(TermOfUseActivity::class.java.name, termsIntent.component?.className)
        val terms = Robolectric.buildActivity(TermOfUseActivity::class.java, termsIntent).setup().get()
        terms.findViewById<WizWebView>(R.id.wv_ToU).scrollTo(0, 1)
        terms.findViewById<Button>(R.id.btn_acknowledge).performClick()
        assertTrue(terms.isFinishing)
        assertFalse(TermOfUseActivity.needShowTerms())

        val page = start.get()
        // The anonymous sign-in answers asynchronously, so the looper is pumped until the user is
        // stored and only then are the texts read.
        waitUntil { UserManager.getInstance().localCurrentUser != null }
        val texts = listOf(R.id.btnNewHome, R.id.btnJoinHome, R.id.tvSignIn, R.id.tvVersion)
            .map { page.findViewById<TextView>(it).text.toString() }
        println("First page: " + texts.joinToString(" | "))
        // texts[3] is the version label; it also serves as the failure message, so a mismatch
        // shows the actual text.
        assertTrue(texts[3], texts[3].startsWith("1.28.0(671)R"))
        assertEquals(0, page.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP) // nowhere to go up to
        savePicture(page.window.decorView, File("target/first-page.png"))

        // With a home now current, building the activity again must skip the first page and start
        // MainActivity.
        createHome("Home")
        val restart = Robolectric.buildActivity(ModeSelectionActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(restart).nextStartedActivity.component?.className)
        lamp.stop()
        server.stop()
    }

    private fun savePicture(view: View, file: File) {
        // Lays the view out at a fixed 480 by 800 pixels, draws it into a bitmap of the same size,
        // and writes it as a PNG after creating the parent directory.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
