package com.syrazo.nestle

/**
 * Lets any object reach the application; it throws if read before AppApplication.onCreate.
 */
inline val Any._app: AppApplication
    get() = AppApplication.app
