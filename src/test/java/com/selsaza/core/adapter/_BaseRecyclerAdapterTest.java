/*
 * Robolectric tests of _BaseRecyclerAdapter driving a real RecyclerView with a
 * LinearLayoutManager. The first test checks that an empty adapter shows one empty-layout row,
 * that the set, add, remove and clear helpers update the rows, and that the adapter edits the very
 * list passed in. The second checks that __getItemViewType picks a layout through
 * getLayoutResource, and that with no empty layout a cleared adapter has no rows. Each read forces
 * a measure and layout pass at a fixed 480 by 800 size.
 */
package com.selsaza.core.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class _BaseRecyclerAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The layout pass turns pending adapter changes into child views. Here, index is a child index
     * of the laid-out RecyclerView.
     */
    private static String textOf(RecyclerView rv, int index) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return ((TextView) rv.getChildAt(index).findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Counts children after a layout pass; the empty row counts as one.
     */
    private static int childCount(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.getChildCount();
    }

    @Test
    public void showsEmptyViewAndFollowsListChanges() {
        // 空列表显示空布局; 适配器就在传入的列表上操作
        List<String> list = new ArrayList<>();
        // The adapter is built over list itself, so later asserts can read list to see the
        // adapter's edits.
        _BaseRecyclerAdapter<String> adapter = new _BaseRecyclerAdapter<String>(android.R.layout.simple_list_item_1, list) {
            @Override
            public void bindViewHolder(_ViewHolder holder, int position, String item) {
                holder.<TextView>getView(android.R.id.text1).setText(position + ":" + item);
            }

            @Override
            public int getEmptyLayoutResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public void onBindEmptyViewHolder(_ViewHolder holder) {
                holder.<TextView>getView(android.R.id.text1).setText("暂无数据");
            }
        };
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);

        assertEquals(1, childCount(rv));
        assertEquals("暂无数据", textOf(rv, 0));
        assertEquals(true, adapter._isEmpty());

        // Set replaces the contents. Rows bind as position:item, so the first reads 0:a.
        adapter._setItemToUpdate(Arrays.asList("a", "b"));
        assertEquals(2, childCount(rv));
        assertEquals("0:a", textOf(rv, 0));

        // These calls append c, insert z at the front, append the list [d] and ignore a null list,
        // which gives z, a, b, c, d.
        adapter._addItemToUpdate("c");
        adapter._addItemToUpdate(0, "z");
        adapter._addItemToUpdate(Arrays.asList("d"));
        adapter._addItemToUpdate((java.util.List<String>) null);
        assertEquals(Arrays.asList("z", "a", "b", "c", "d"), adapter.getListData());
        assertEquals(5, childCount(rv));
        assertEquals("0:z", textOf(rv, 0));

        // Removing by value edits the passed-in list itself.
        adapter._removeItemToUpdate("a");
        assertEquals(Arrays.asList("z", "b", "c", "d"), list);
        // listData 是传入的列表本身
        adapter.getListData().remove("b");
        adapter.notifyDataSetChanged();
        assertEquals(3, childCount(rv));
        assertEquals("1:c", textOf(rv, 1));

        adapter._clearItemToUpdate();
        assertEquals(1, childCount(rv));
        assertEquals("暂无数据", textOf(rv, 0));

        // Setting null empties the adapter instead of failing, and the empty row returns.
        adapter._setItemToUpdate(null);
        assertEquals(true, adapter._isEmpty());
        assertEquals("暂无数据", textOf(rv, 0));
    }

    @Test
    public void viewTypesChooseLayoutsAndNoEmptyViewWithoutEmptyLayout() {
        _BaseRecyclerAdapter<String> adapter = new _BaseRecyclerAdapter<String>(android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("1", "2", "3"))) {
            @Override
            public int __getItemViewType(int position) {
                // Odd values give type 1 and even values type 0, so only item 2 gets the two-line
                // layout.
                return Integer.parseInt(getItem(position)) % 2;
            }

            @Override
            public int getLayoutResource(int viewType) {
                // Type 0 uses simple_list_item_2; other types fall back to the layout given to the
                // constructor.
                return viewType == 0 ? android.R.layout.simple_list_item_2 : super.getLayoutResource(viewType);
            }

            @Override
            public void bindViewHolder(_ViewHolder holder, int position, String item) {
                holder.<TextView>getView(android.R.id.text1).setText(item);
            }
        };
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);

        assertEquals(3, childCount(rv));
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
        // simple_list_item_2 带 text2
        assertEquals(null, rv.getChildAt(0).findViewById(android.R.id.text2));
        assertEquals(true, rv.getChildAt(1).findViewById(android.R.id.text2) != null);
        assertEquals("2", textOf(rv, 1));

        // Without getEmptyLayoutResource, clearing leaves zero items and zero children.
        adapter._clearItemToUpdate();
        assertEquals(0, adapter.getItemCount());
        assertEquals(0, childCount(rv));
    }
}
