/*
 * A Robolectric test of _SQLManager storing plain objects that lack a no-argument constructor,
 * once ZsxApplicationManager is built for the test application. Saves and clears are asynchronous,
 * and queries deliver their list through a callback, so the keywords helper polls the main looper
 * until a result arrives. The test checks descending order by a field, a row limit, quotes and
 * null in strings, and clearing a type.
 */
package com.selsaza.core.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.selsaza.core.ZsxApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class _SQLManagerTest {

    // 与 app 的搜索历史同样的形状: 没有无参构造
    static class History {
        final String keyword;
        final long currentDate;

        History(String keyword, long currentDate) {
            this.keyword = keyword;
            this.currentDate = currentDate;
        }
    }

    private List<String> keywords(Application app, int count) throws InterruptedException {
        final List<List<History>> results = new ArrayList<>();
        _SQLManager.query(app, History.class)
                .orderDesc("currentDate")
                .limit(0, count)
                .list(list -> results.add(list));
        // Waits up to 200 rounds of 10 ms, idling the main looper each time so a posted callback
        // can run. If no result arrives, results.get(0) fails the test.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> keywords = new ArrayList<>();
        // Each row becomes keyword@date, so a null keyword shows as null@200.
        for (History history : results.get(0)) keywords.add(history.keyword + "@" + history.currentDate);
        return keywords;
    }

    @Test
    public void savesOrdersLimitsAndClears() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZsxApplicationManager.builder(app).build();

        // Saved out of date order, so the descending sort on currentDate must reorder them to 300,
        // 200, 100.
        _SQLManager.saveAsync(new History("奶粉", 100));
        // The quotes and the null keyword check that such values are stored and read back
        // unchanged.
        _SQLManager.saveAsync(new History("it's \"1\"", 300));
        _SQLManager.saveAsync(new History(null, 200));

        List<String> all = keywords(app, 20);
        assertEquals(3, all.size());
        assertEquals("it's \"1\"@300", all.get(0));
        assertEquals("null@200", all.get(1));
        assertEquals("奶粉@100", all.get(2));
        // limit(0, 2) returns only two of the three rows.
        assertEquals(2, keywords(app, 2).size());

        _SQLManager.clearAllAsync(History.class);
        assertEquals(0, keywords(app, 20).size());
    }
}
