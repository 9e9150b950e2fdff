/*
 * Runs once per process at startup, before any activity. It hands the application to AppContext,
 * fixes the night mode to never-dark, and registers the app-wide Coil image loader.
 */
package cn.selvolio.wushan

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate

import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.gif.AnimatedImageDecoder
import coil3.request.allowHardware
import coil3.request.crossfade

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        initCoil()
    }

    private fun initCoil() {
        // setSafe registers a factory rather than building the loader here, so the builder below
        // runs only when Coil first needs the singleton loader.
        SingletonImageLoader.setSafe { context ->
            ImageLoader.Builder(context)
                .crossfade(false)
                .allowHardware(true)
                .components {
                    // Adding this decoder lets animated images such as GIFs play instead of
                    // showing only their first frame.
                    add(AnimatedImageDecoder.Factory())
                }
                .build()
        }
    }

}
