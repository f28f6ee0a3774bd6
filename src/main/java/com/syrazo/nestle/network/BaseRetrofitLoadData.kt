/*
 * Drives one API endpoint. A subclass builds the Observable in getHttpParams, and the public
 * refresh, load and reload methods go through send, which records parameters and page in an
 * HttpRequest and calls __requestProtocol. Results arrive on the main thread and end in
 * _onComplete or onError. Both clear the loading flag, set the page counter, notify the listener
 * while the activity is alive, then run any queued request. A response from a request that has
 * since been replaced is dropped by comparing it with the current request.
 */
package com.syrazo.nestle.network

import android.app.Activity
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.interfaces.IPageData
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener
import org.json.JSONObject
import retrofit2.HttpException
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * 一个接口的加载者: 保存请求参数和页码, 发送请求, 并在主线程回调监听
 *
 * _refreshData 从第一页开始, _loadData 请求下一页; 同一时间只有一个请求在进行
 */
abstract class BaseRetrofitLoadData<K, T>(private val api: K) {

    @JvmField
    protected var activity: Activity? = null
    /**
     * Kept so that send can pick up the fragment's current activity, which may still be null at
     * construction.
     */
    private var fragment: Fragment? = null

    private var listener: OnHttpLoadingListener<K, IHttpResult<T>>? = null
    private var request: HttpRequest? = null
    private var lastParams: Array<Any?> = arrayOf()
    // 加载更多时将请求的页码, 请求失败时恢复为请求前的值
    private var nextPage = 1
    /**
     * Holds the page counter from before the current send; onError restores it, and so does send
     * when nothing was started.
     */
    private var savedNextPage = 1
    // 最后一次成功的结果
    private var cache: IHttpResult<T>? = null
    private var isLoading = false
    /**
     * Set by _onStart; send reads it to tell whether __requestProtocol actually started a request.
     */
    private var isStarted = false
    private var subscription: Subscription? = null
    // 正在加载时排队的请求, 只保留最后一个
    private var queued: (() -> Boolean)? = null

    constructor(api: K, activity: Activity) : this(api) {
        this.activity = activity
    }

    constructor(api: K, fragment: Fragment) : this(api) {
        this.fragment = fragment
        this.activity = fragment.activity
    }

    /**
     * 创建请求, 返回 null 表示不发送
     */
    @Throws(Exception::class)
    protected abstract fun getHttpParams(api: K, args: Array<Any?>): Observable<IHttpResult<T>>?

    /**
     * 所有请求都从这里发出
     */
    protected open fun __requestProtocol(api: K, params: Array<Any?>) {
        // A throwing getHttpParams is reported as a start followed by a failure. A null Observable
        // returns without starting, so send restores the page.
        val observable = try {
            getHttpParams(api, params)
        } catch (e: Exception) {
            _onStart()
            onFailed(e)
            return
        } ?: return
        _onStart()
        // Captured so that late results of a replaced or cancelled request are ignored.
        val req = request
        subscription = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (req !== request) return@subscribe
                // A null body and a result with success false both go through onError with
                // hasNetwork true.
                if (result == null) onError(null, "数据解析错误", true)
                else if (result.isSuccess) _onComplete(result)
                else onError(result, result.message ?: "", true)
            }, { e ->
                if (req === request) onFailed(e)
            })
    }

    /**
     * 回调 onLoadError 之前调用
     */
    protected open fun __onError(api: K, request: HttpRequest?, result: IHttpResult<T>?, hasNetwork: Boolean, error: String?) {
    }

    protected fun _onStart() {
        isLoading = true
        isStarted = true
        listener?.onLoadStart(api, request!!)
    }

    protected fun _onComplete(result: IHttpResult<T>) {
        isLoading = false
        subscription = null
        cache = result
        val req = request!!
        // Example: a successful page 2 sets nextPage to 3, so the next _loadData asks for page 3.
        nextPage = req.page + 1
        if (isAlive()) {
            @Suppress("UNCHECKED_CAST")
            (req.extra as? (IHttpResult<T>) -> Any?)?.invoke(result)
            listener?.onLoadComplete(api, req, result)
        }
        // The queued request starts only after the listener has handled this result.
        runQueued()
    }

    private fun onFailed(e: Throwable) {
        if (e is HttpException) {
            // 服务器以 HTTP 错误返回的业务结果 (如 401) 仍按业务错误处理
            val result = try {
                // An error body that parses with a non-null code is handled like a normal failed
                // result; a body that is not JSON or has no code falls through to the HTTP status
                // message.
                Gson().fromJson(e.response()?.errorBody()?.string(), JSONResult::class.java)
            } catch (ignored: Exception) {
                null
            }
            if (result?.code != null) {
                @Suppress("UNCHECKED_CAST")
                onError(result as IHttpResult<T>, result.message ?: "", true)
                return
            }
        }
        val message = when (e) {
            is HttpException -> "服务器错误(${e.code()})"
            is JsonParseException, is MalformedJsonException -> "数据解析错误"
            is SocketTimeoutException -> "网络连接超时，请稍后重试"
            is IOException -> "网络连接失败，请检查网络"
            else -> e.message ?: e.toString()
        }
        // hasNetwork is false only for IO errors other than malformed JSON, such as a timeout or a
        // refused connection.
        onError(null, message, e !is IOException || e is MalformedJsonException)
    }

    private fun onError(result: IHttpResult<T>?, message: String, hasNetwork: Boolean) {
        isLoading = false
        subscription = null
        // Example: a refresh sent while nextPage was 3 sets it to 1, and its failure puts it back
        // to 3.
        nextPage = savedNextPage
        __onError(api, request, result, hasNetwork, message)
        if (isAlive()) {
            listener?.onLoadError(api, request!!, result, result != null, message)
        }
        runQueued()
    }

    // 所在页面已销毁时不再回调
    private fun isAlive() = activity?.isDestroyed != true

    /**
     * Takes and clears the single queued call before running it, so it runs once.
     */
    private fun runQueued() {
        val call = queued ?: return
        queued = null
        call()
    }

    private fun send(params: Array<out Any?>, isRefresh: Boolean, page: Int, extra: ((IHttpResult<T>) -> Any?)?): Boolean {
        fragment?.activity?.let { activity = it }
        // Copies the vararg array, so later changes to the caller's array do not reach lastParams.
        lastParams = arrayOf(*params)
        savedNextPage = nextPage
        nextPage = page
        request = HttpRequest(api, lastParams, page, isRefresh).also { it.extra = extra }
        isStarted = false
        __requestProtocol(api, lastParams)
        // If __requestProtocol returned without calling _onStart, the page is restored and false
        // tells the caller that nothing was sent.
        if (!isStarted) nextPage = savedNextPage
        return isStarted
    }

    fun _getNextPage(): Int = nextPage

    fun _setOnLoadingListener(listener: OnHttpLoadingListener<K, IHttpResult<T>>) {
        this.listener = listener
    }

    fun _refreshData(vararg params: Any?): Boolean {
        if (isLoading) return false
        return send(params, true, 1, null)
    }

    fun _loadData(vararg params: Any?): Boolean {
        if (isLoading) return false
        return send(params, false, nextPage, null)
    }

    /**
     * 按上次的参数、页码重新请求
     */
    fun _reLoadData(): Boolean {
        if (isLoading) return false
        // With no earlier request, reloads as a first-page refresh with the saved parameters.
        val req = request ?: return send(lastParams, true, 1, null)
        @Suppress("UNCHECKED_CAST")
        return send(lastParams, req.isRefresh, req.page, req.extra as ((IHttpResult<T>) -> Any?)?)
    }

    /**
     * 按保存的参数重新请求, true 从第一页开始, false 请求下一页
     */
    fun _reLoadData(isRefresh: Boolean): Boolean {
        if (isLoading) return false
        return send(lastParams, isRefresh, if (isRefresh) 1 else nextPage, null)
    }

    /**
     * Only stores parameters for the reload methods; it sends nothing and leaves the page as it
     * is.
     */
    fun _setRequestParams(vararg params: Any?) {
        lastParams = arrayOf(*params)
    }

    /**
     * 正在加载时排队, 当前请求结束后发送
     */
    fun _refreshDataWithQueue(vararg params: Any?): Boolean {
        if (isLoading) {
            // Replaces any earlier queued call and returns true although nothing has been sent
            // yet.
            queued = { send(params, true, 1, null) }
            return true
        }
        return send(params, true, 1, null)
    }

    /**
     * 总是发送, 正在进行的请求被取消
     */
    fun _requestData(vararg params: Any?): Boolean {
        // Cancels the running subscription; its result would be ignored anyway, because send
        // replaces request.
        subscription?.unsubscribe()
        subscription = null
        isLoading = false
        return send(params, true, 1, null)
    }

    /**
     * extra 在成功后、onLoadComplete 之前执行
     */
    fun <E> _refreshDataWithExtra(extra: (IHttpResult<T>) -> E, vararg params: Any?): Boolean {
        if (isLoading) return false
        return send(params, true, 1, extra)
    }

    fun <E> _refreshDataWithExtraQueue(extra: (IHttpResult<T>) -> E, vararg params: Any?): Boolean {
        if (isLoading) {
            queued = { send(params, true, 1, extra) }
            return true
        }
        return send(params, true, 1, extra)
    }

    fun _hasCache(): Boolean = cache != null

    /**
     * 最后一次成功的分页结果是否还有下一页
     */
    fun hasMoreData(): Boolean = (cache?.data as? IPageData<*>)?.hasNextPage(nextPage) ?: false

    /**
     * 有缓存时不请求网络, 直接再次回调缓存的结果
     */
    fun _requestCache(vararg params: Any?): Boolean {
        // Without a cache this is a normal refresh; with one, a busy loader returns false.
        val result = cache ?: return _refreshData(*params)
        if (isLoading) return false
        lastParams = arrayOf(*params)
        savedNextPage = nextPage
        // The replay is reported as a first-page refresh, so _onComplete sets nextPage to 2
        // whatever page the cache came from.
        request = HttpRequest(api, lastParams, 1, true)
        _onStart()
        _onComplete(result)
        return true
    }

    fun _isLoading(): Boolean = isLoading

    /**
     * Example: arguments "a" to 1 and mapOf("b" to null) give {a=1, b=null}, in argument order.
     */
    protected fun toMap(args: Array<out Any?>?): MutableMap<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        args?.forEach { putArg(map, it, true) }
        return map
    }

    // Pair 按键值放入 (值为 null 也放入), Map 全部放入, 数组和集合展开一层, 其它忽略
    private fun putArg(map: MutableMap<String, Any?>, arg: Any?, flatten: Boolean) {
        // An array or collection nested inside a flattened one is skipped, since flatten is false
        // at the second level.
        when (arg) {
            is Pair<*, *> -> map[arg.first.toString()] = arg.second
            is Map<*, *> -> arg.forEach { (k, v) -> map[k.toString()] = v }
            is Array<*> -> if (flatten) arg.forEach { putArg(map, it, false) }
            is Collection<*> -> if (flatten) arg.forEach { putArg(map, it, false) }
        }
    }

    protected fun toRequestBody(params: Map<String, Any?>): String = JSONObject(params).toString()

    @Suppress("UNCHECKED_CAST")
    protected fun cast(o: Observable<out IHttpResult<*>>): Observable<IHttpResult<T>> = o as Observable<IHttpResult<T>>
}

/**
 * 同 _reLoadData(), 类型参数只用于标明调用处的监听类型
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER", "unused")
fun <L> BaseRetrofitLoadData<*, *>._reLoadData(): Boolean = _reLoadData()
