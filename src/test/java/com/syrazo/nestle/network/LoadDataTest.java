/*
 * Sends real LoadData requests to the local backend server that Phone.backend starts, and checks
 * what reaches the loader's listener. Calls records each request's page, the last result or error
 * message, and how many requests ended, then forwards each callback to an optional next listener.
 * Its await runs the main looper until the expected count of requests has ended. The login tests
 * keep the returned user in UserInfoManager so later requests carry its token. The list test lets
 * SimpleListRequestListener fill an adapter while the refresh layout asks for the next page.
 */
package com.syrazo.nestle.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.selsaza.core.adapter._BaseRecyclerAdapter;
import com.selsaza.core.adapter._ViewHolder;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;
import com.syrazo.nestle.R;
import com.syrazo.nestle.entity.LoginEntity;
import com.syrazo.nestle.entity.MsgListEntity;
import com.syrazo.nestle.entity.StoreInfoEntity;
import com.syrazo.nestle.manager.UserInfoManager;
import com.syrazo.nestle.run.Phone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** LoadData against the backend stand-in: a login, a login refused, and a paged list. */
@RunWith(RobolectricTestRunner.class)
public class LoadDataTest {

    @BeforeClass
    public static void backend() throws IOException {
        // Runs before any test builds a LoadData: the app reads nestle.base.url once, and this
        // sets it to the server's address.
        Phone.backend();
    }

    /** Records what a loader calls back (and hands it on to another listener, if any). */
    static class Calls<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {
        final OnHttpLoadingListener<Api, IHttpResult<T>> next;
        final List<Integer> pages = new ArrayList<>();
        IHttpResult<T> result;
        String error;
        /**
         * Counts both errors and completions, so await finishes whichever way a request ends.
         */
        int ended;

        Calls(OnHttpLoadingListener<Api, IHttpResult<T>> next) {
            this.next = next;
        }

        @Override
        public void onLoadStart(Api api, HttpRequest request) {
            // Kept in start order so the list test can check exactly which pages were asked for.
            pages.add(request.page);
            if (next != null) next.onLoadStart(api, request);
        }

        @Override
        public void onLoadError(Api api, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String message) {
            error = message;
            ended++;
            if (next != null) next.onLoadError(api, request, result, isAPIError, message);
        }

        @Override
        public void onLoadComplete(Api api, HttpRequest request, IHttpResult<T> result) {
            this.result = result;
            ended++;
            if (next != null) next.onLoadComplete(api, request, result);
        }

        /** Runs the main thread until `n` requests have ended (results come back on it). */
        void await(int n) throws InterruptedException {
            // At most 500 rounds, each giving 20 ms of looper time plus 10 ms of real sleep that
            // lets the network thread answer; the loop leaves early once n requests have ended.
            for (int i = 0; i < 500 && ended < n; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Fails on a timeout, and also when more requests ended than expected.
            assertEquals("requests ended", n, ended);
        }
    }

    private static Calls<LoginEntity> logIn(String account, String password) throws InterruptedException {
        LoadData<LoginEntity> login = new LoadData<>(Api.Login);
        Calls<LoginEntity> calls = new Calls<>(null);
        login._setOnLoadingListener(calls);
        // Kotlin's `to`, called from Java, builds each request field as a Pair.
        login._refreshData(kotlin.TuplesKt.to("userName", account), kotlin.TuplesKt.to("password", password));
        calls.await(1);
        return calls;
    }

    @Test
    public void theRightPasswordCompletesAndTheKeptUserOpensTheStore() throws InterruptedException {
        Calls<LoginEntity> login = logIn("13800000001", "abc123456");
        assertNull(login.error);
        UserInfoManager.INSTANCE.setUser(login.result.getData());   // as LoginActivity keeps it
        assertTrue(UserInfoManager.INSTANCE.isLogin());
        assertTrue(UserInfoManager.INSTANCE.isStoreMainAccount());

        LoadData<StoreInfoEntity> store = new LoadData<>(Api.StoreInfo);   // sent with the kept user's token
        Calls<StoreInfoEntity> calls = new Calls<>(null);
        store._setOnLoadingListener(calls);
        store._refreshData();
        calls.await(1);
        assertNull(calls.error);
        // 1001 is the seed's store of the main account, the one Jobs.ofStore filters by.
        assertEquals("1001", calls.result.getData().getId());
    }

    @Test
    public void aWrongPasswordReachesOnLoadErrorWithTheServersMessage() throws InterruptedException {
        Calls<LoginEntity> login = logIn("13800000001", "abc000000");
        assertNull(login.result);
        // The server's message reaches the listener unchanged.
        assertEquals("账号或密码错误", login.error);
        assertFalse(UserInfoManager.INSTANCE.isLogin());
    }

    @Test
    public void aPagedListAsksPageTwoAfterPageOneAndStopsAtTheLastPage() throws InterruptedException {
        // The message list is requested with the kept user's token, so a login comes first.
        UserInfoManager.INSTANCE.setUser(logIn("13800000001", "abc123456").result.getData());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        activity.setContentView(layout);
        _BaseRecyclerAdapter<MsgListEntity.Item> adapter = new _BaseRecyclerAdapter<MsgListEntity.Item>(R.layout.item_list_msg) {
            @Override
            public void bindViewHolder(_ViewHolder holder, int position, MsgListEntity.Item item) {
            }
        };
        LoadData<MsgListEntity> data = new LoadData<>(Api.MessageList, activity);
        // Calls records each callback first and then hands it to SimpleListRequestListener, which
        // updates the layout and the adapter.
        Calls<MsgListEntity> calls = new Calls<>(new SimpleListRequestListener<>(layout, data, adapter));
        data._setOnLoadingListener(calls);

        data._refreshData();
        calls.await(1);
        int total = calls.result.getData().getTotal();
        assertTrue("the seed has more than one page of messages", total > 20);
        // A first page holds 20 items; a total above 20 means a second page exists.
        assertEquals(20, adapter.getItemCount());

        assertTrue(layout.autoLoadMore());   // the user pulls up for more
        // ended is cumulative, so 2 means the second page's request has ended as well.
        calls.await(2);
        // After page two, the adapter holds all of the total messages.
        assertEquals(total, adapter.getItemCount());

        assertFalse("no more pages", layout.autoLoadMore());
        // Gives any third request a second of looper time to start, so that it would show up in
        // pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(1, 2), calls.pages);
    }
}
