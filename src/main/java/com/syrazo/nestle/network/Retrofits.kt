/*
 * Builds one shared Retrofit instance lazily, on the first createApi call, and creates service
 * interfaces from it. The client uses a 15 s connect timeout and 30 s read and write timeouts, and
 * adds a token header to each request while the user has a non-empty token. Converters are tried
 * in order: scalars for plain strings, then Gson with a Void adapter. Calls are adapted to RxJava
 * Observables.
 */
package com.syrazo.nestle.network

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.syrazo.nestle.Constant
import com.syrazo.nestle.manager.UserInfoManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 创建 ApiService。地址取 Constant.BASE_HOST; 设置了系统属性 nestle.base.url 时改用它
 * (例如把应用指向本机的测试服务)。
 */
class Retrofits {

    companion object {

        private val retrofit: Retrofit by lazy {
            var baseUrl = System.getProperty("nestle.base.url") ?: Constant.BASE_HOST
            // Retrofit rejects a base URL whose path lacks a trailing slash, so one is appended.
            if (!baseUrl.endsWith("/")) baseUrl += "/"
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    // 已登录时每个请求带上 token
                    val token = UserInfoManager.user?.token
                    // The token is read on every request, so logging in or out takes effect
                    // without rebuilding the client.
                    if (token.isNullOrEmpty()) chain.proceed(chain.request())
                    else chain.proceed(chain.request().newBuilder().header("token", token).build())
                }
                .build()
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // 请求体已是 JSON 字符串, Scalars 必须在 Gson 之前, 否则 Gson 会再加一层引号
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                    // JSONResult<Void>: data 没有内容, 直接跳过
                    .registerTypeAdapter(Void::class.java, object : TypeAdapter<Void>() {
                        override fun write(out: JsonWriter, value: Void?) {
                            out.nullValue()
                        }

                        override fun read(reader: JsonReader): Void? {
                            // skipValue consumes whatever data holds, object or null, so any data
                            // value parses to null.
                            reader.skipValue()
                            return null
                        }
                    })
                    .create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
        }

        fun <S> createApi(service: Class<S>): S = retrofit.create(service)
    }
}
