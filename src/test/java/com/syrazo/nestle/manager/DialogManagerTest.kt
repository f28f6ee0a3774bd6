/*
 * Checks which single dialog is showing after each call to a DialogManager, using plain dialogs on
 * a Robolectric activity. Each test queues dialogs through showDialog (with or without a level) or
 * showTopDialog. It then dismisses the visible dialog and runs the main looper before checking
 * that the next dialog in rank took its place and every other one stays hidden.
 */
package com.syrazo.nestle.manager

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * DialogManager: one dialog at a time, the higher level first, same level in order of arrival.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogManagerTest {

    private lateinit var activity: Activity
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * manager.
     */
    private val manager = DialogManager()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun dismiss(dialog: Dialog) {
        dialog.dismiss()
        // Runs what the dismissal posted to the main looper, such as dismiss callbacks, so the
        // next dialog has been shown before the assertion looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertOnlyShowing(shown: Dialog, vararg others: Dialog) {
        assertTrue(shown.isShowing)
        others.forEach { assertFalse(it.isShowing) }
    }

    @Test
    fun queuedDialogsShowOneAtATimeHigherLevelFirst() {
        val normal = Dialog(activity)
        val low = Dialog(activity)
        val high = Dialog(activity)
        manager.showDialog(normal)
        // Level 1 does not displace the dialog shown without a level; it waits behind it.
        manager.showDialog(1, low)
        assertOnlyShowing(normal, low)

        // a higher level replaces the one showing, which goes back into the queue
        manager.showDialog(9, high)
        assertOnlyShowing(high, normal, low)

        dismiss(high)
        // The displaced unleveled dialog comes back before the level 1 dialog.
        assertOnlyShowing(normal, high, low)
        dismiss(normal)
        assertOnlyShowing(low, high, normal)
        dismiss(low)
        assertFalse(low.isShowing || normal.isShowing || high.isShowing)
    }

    @Test
    fun sameLevelShowsInOrderOfArrival() {
        val first = Dialog(activity)
        val second = Dialog(activity)
        val third = Dialog(activity)
        manager.showDialog(first)
        manager.showDialog(second)
        manager.showDialog(third)
        assertOnlyShowing(first, second, third)
        dismiss(first)
        assertOnlyShowing(second, first, third)
        dismiss(second)
        assertOnlyShowing(third, first, second)
    }

    @Test
    fun topDialogGoesBeforeEverythingElse() {
        val privacy = Dialog(activity)
        val update = Dialog(activity)
        val later = Dialog(activity, 0)
        manager.showDialog(privacy)
        manager.showTopDialog(update)
        manager.showDialog(100, later)
        // Level 100 does not displace the top dialog, so showTopDialog outranks the level used
        // here.
        assertOnlyShowing(update, privacy, later)
        dismiss(update)
        // Once the top dialog closes, level 100 goes before the dialog shown without a level.
        assertOnlyShowing(later, privacy, update)
        dismiss(later)
        assertOnlyShowing(privacy, update, later)
    }
}
