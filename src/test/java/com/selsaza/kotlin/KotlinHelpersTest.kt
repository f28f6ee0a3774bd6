/*
 * Robolectric tests of two helpers, run after ZsxApplicationManager is built in setUp. The first
 * checks that values set through the BooleanAttr, StringAttr and ObjectAttr delegates persist
 * across new Holder instances, and that null removes them. The second checks that
 * Intents.internalStartActivity turns pairs of many value types into extras the started activity
 * can read. It also covers the array overload and the reified startActivityForResult with its
 * request code.
 */
package com.selsaza.kotlin

import android.app.Activity
import android.app.Application
import com.selsaza.core.ZsxApplicationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KotlinHelpersTest {

    /**
     * Serializable so it can travel as an intent extra; data-class equality lets stored and
     * read-back copies compare equal.
     */
    data class Entity(val id: String?, val count: Int) : Serializable

    class Holder {
        /**
         * true is what reads back before anything has been stored.
         */
        var isFirstUse: Boolean by BooleanAttr(true)
        var userName by StringAttr()
        var user: Entity? by ObjectAttr(Entity::class.java)
    }

    class TargetActivity : Activity()

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        ZsxApplicationManager.builder(app).build()
    }

    @Test
    fun attrValuesSurviveANewHolderInstance() {
        Holder().apply {
            assertTrue(isFirstUse)
            isFirstUse = false
            userName = "13812345678"
            user = Entity("7", 3)
        }
        // A fresh Holder has no fields of its own, so reading these values back shows they were
        // stored outside the instance.
        Holder().apply {
            assertFalse(isFirstUse)
            assertEquals("13812345678", userName)
            assertEquals(Entity("7", 3), user)
            // null 删除保存的值
            userName = null
            user = null
        }
        Holder().apply {
            assertNull(userName)
            assertNull(user)
        }
    }

    @Test
    fun intentsExtrasArriveInTheStartedActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Intents.internalStartActivity(activity, TargetActivity::class.java,
            "id" to "29", "index" to 2, "ok" to true, "price" to 1.5, "none" to null,
            "list" to mutableListOf("a.png", "b.png"), "entity" to Entity("1", 9))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TargetActivity::class.java.name, intent.component?.className)

        val started = Robolectric.buildActivity(TargetActivity::class.java, intent).setup().get().intent
        assertEquals("29", started.getStringExtra("id"))
        assertEquals(2, started.getIntExtra("index", 0))
        assertTrue(started.getBooleanExtra("ok", false))
        assertEquals(1.5, started.getDoubleExtra("price", 0.0), 0.0)
        // A null value still creates the key.
        assertTrue(started.hasExtra("none"))
        // The mutable list of strings arrives as a string array-list extra.
        assertEquals(arrayListOf("a.png", "b.png"), started.getStringArrayListExtra("list"))
        assertEquals(Entity("1", 9), started.getSerializableExtra("entity"))

        // 数组形式与 reified 形式, 以及 ForResult 的 requestCode
        Intents.internalStartActivity(activity, TargetActivity::class.java, arrayOf("EXTRA-ID" to 30))
        assertEquals(30, shadowOf(app).nextStartedActivity.getIntExtra("EXTRA-ID", 0))
        // The reified overload takes the target from the type argument and passes 55 as the
        // request code.
        activity.startActivityForResult<TargetActivity>(55, "extra_mode" to 1)
        val forResult = shadowOf(activity).nextStartedActivityForResult
        assertEquals(55, forResult.requestCode)
        assertEquals(1, forResult.intent.getIntExtra("extra_mode", 0))
    }
}
