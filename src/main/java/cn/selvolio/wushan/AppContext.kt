/*
 * Holds the application Context for the whole process; get throws unless init has run first.
 */
package cn.selvolio.wushan

import android.content.Context

object AppContext {
    private lateinit var applicationContext: Context

    fun init(context: Context) {
        applicationContext = context.applicationContext
    }

    fun get(): Context {
        return applicationContext
    }
}
