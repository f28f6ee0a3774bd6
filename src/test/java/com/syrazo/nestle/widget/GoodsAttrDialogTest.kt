/*
 * Builds a GoodsAttrDialog over a Robolectric activity, fed one goods entity parsed from JSON with
 * two skus and a count rule of lower 2, step 2, limit 10. The callback listener records the type
 * and entity it is handed, so each test drives the dialog by clicks, idles the main looper, then
 * checks what came back and which sku carries isCurrent "1". The dialog must get initData before
 * show, and the looper must idle after show before its list rows can be found.
 */
package com.syrazo.nestle.widget

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.widget.dialog.GoodsAttrDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * GoodsAttrDialog: the chosen sku comes back marked current with the chosen count, under the type it was shown with;
 * a count off the goods' rule (lower, step, limit) is not handed back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GoodsAttrDialogTest {

    private lateinit var dialog: GoodsAttrDialog
    private lateinit var info: GoodsInfoEntity
    /**
     * Stays 0 until the listener fires.
     */
    private var type = 0
    /**
     * Null until a confirm passes the count rule; the second test relies on this to detect a
     * refused count.
     */
    private var back: GoodsInfoEntity? = null

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        info = Gson().fromJson(
            """{"goodsId":"g1","tradeType":"2","priceRetail":"100","buyCountLower":2,"buyCountStep":2,"buyCountLimit":10,
               "attrList":[{"attrNames":"1段","skuList":[
                 {"skuId":"s1","goodsId":"g1","specName":"800g","isCurrent":"1","priceRetail":"100"},
                 {"skuId":"s2","goodsId":"g2","specName":"400g","isCurrent":"0","priceRetail":"60"}]}]}""",
            GoodsInfoEntity::class.java
        )
        dialog = GoodsAttrDialog(activity)
        dialog.initData(info)
        dialog._setOnCallBackListener { t, d ->
            type = t
            // The cast throws if the dialog hands back anything other than a GoodsInfoEntity.
            back = d as GoodsInfoEntity
        }
    }

    /**
     * Runs work posted to the main looper, so the views that show and clicks update are laid out
     * before they are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(id: Int) = dialog.findViewById<View>(id).performClick()

    private fun pickSku(position: Int) {
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // The view holder is null until the list is laid out, so the `!!` fails if no idle
        // followed show.
        recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.layout_name).performClick()
        idle()
    }

    /**
     * Reads the flags across every attribute group, so more than one current sku would show up as
     * a longer list.
     */
    private fun current() = info.attrList.flatMap { it.skuList }.filter { it.isCurrent == "1" }

    @Test
    fun handsBackChosenSkuAndCount() {
        dialog.show(4)
        idle()
        // starts on the current sku with the lower count
        assertEquals("2", dialog.findViewById<EditText>(R.id.edit_count).text.toString())
        pickSku(1)
        // Two steps of 2 take the count from 2 to 4 to 6.
        click(R.id.tv_add)
        click(R.id.tv_add)
        click(R.id.tv_confirm)

        assertEquals(4, type)
        assertSame(info, back)
        assertEquals(listOf("s2"), current().map { it.skuId })
        assertEquals("6", current().single().tempCount)
        assertFalse(dialog.isShowing)

        // shown again, it keeps the chosen sku and count
        dialog.show(1)
        idle()
        assertEquals("6", dialog.findViewById<EditText>(R.id.edit_count).text.toString())
        click(R.id.tv_confirm)
        assertEquals(1, type)
        assertEquals(listOf("s2"), current().map { it.skuId })
    }

    @Test
    fun countOffTheRuleIsNotHandedBack() {
        dialog.show(1)
        idle()
        val edit = dialog.findViewById<EditText>(R.id.edit_count)
        // below the lower count, not lower + n * step, over the limit
        listOf("1", "3", "12").forEach {
            edit.setText(it)
            click(R.id.tv_confirm)
            assertNull(back)
            assertTrue(dialog.isShowing)
        }
        // "+" stops at the limit, "-" at the lower count
        edit.setText("10")
        click(R.id.tv_add)
        assertEquals("10", edit.text.toString())
        edit.setText("2")
        click(R.id.tv_del)
        assertEquals("2", edit.text.toString())

        // 8 is 2 plus three steps and under 10; no sku was picked, so s1 stays current.
        edit.setText("8")
        click(R.id.tv_confirm)
        assertEquals(listOf("s1"), current().map { it.skuId })
        assertEquals("8", current().single().tempCount)
    }
}
