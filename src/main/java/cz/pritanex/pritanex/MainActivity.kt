/*
 * Connects the Flutter side of the app to Android: when the engine is configured, it registers
 * four method channels and a native view factory for maps. Notification and login calls go to a
 * new handler instance, which gets the application context. Theme and locale calls are handled
 * here and change app-wide settings. The maps factory gets a function that returns the activity's
 * lifecycle when it is asked for.
 */
package cz.pritanex.pritanex

import android.content.Context
import android.app.UiModeManager
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import cz.pritanex.pritanex.maps.GoogleMapsViewFactory
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale
import login.LoginHandler
import notifications.NotificationChannelsHandler

class MainActivity : FlutterActivity() {

    /**
     * Channel names must match the names the Dart side uses, or its calls get no handler.
     */
    private val notificationsChannelName: String = "cz.pritanex.pritanex/notifications_channels"
    private val loginChannelName: String = "cz.pritanex.pritanex/login"
    private val themeChannelName: String = "cz.pritanex.pritanex/theme"
    private val localeChannelName: String = "cz.pritanex.pritanex/locale"
    private val googleMapsViewType: String = "plugins.flutter.dev/google_maps_android"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        val activity = this

        // Each handler must answer through result; the Dart caller waits until it does.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, notificationsChannelName).setMethodCallHandler {
                call, result ->
            handleNotificationsCall(activity, call, result)
        }

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, loginChannelName).setMethodCallHandler {
                call, result ->
            handleLoginCall(activity, call, result)
        }

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, themeChannelName).setMethodCallHandler {
                call, result ->
            handleThemeCall(activity, call, result)
        }

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, localeChannelName).setMethodCallHandler {
                call, result ->
            handleLocaleCall(activity, call, result)
        }

        flutterEngine
            .platformViewsController
            .registry
            .registerViewFactory(
                googleMapsViewType,
                GoogleMapsViewFactory(flutterEngine.dartExecutor.binaryMessenger, activity) {
                    getActivityLifecycle(activity)
                }
            )
    }

    private fun handleNotificationsCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
        // A new handler is built for every call, so it keeps no state between calls.
        NotificationChannelsHandler().handle(call, result, activity.applicationContext)
    }

    private fun handleLoginCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
        LoginHandler().handle(call, result, activity.applicationContext)
    }

    private fun handleThemeCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
        Log.d("Theme", "Setting theme: ${call.argument<String?>("theme")}")
        val uiModeType = activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Null or unknown values leave the system night mode as it is; "system" maps to
        // MODE_NIGHT_AUTO.
        when (call.argument<String?>("theme")) {
            "system" -> uiModeType.nightMode = UiModeManager.MODE_NIGHT_AUTO
            "dark" -> uiModeType.nightMode = UiModeManager.MODE_NIGHT_YES
            "light" -> uiModeType.nightMode = UiModeManager.MODE_NIGHT_NO
        }
        // Unlike the switch above, anything other than "dark" or "light" maps to following the
        // system, including null.
        AppCompatDelegate.setDefaultNightMode(when(call.argument<String?>("theme")) {
            "dark" -> AppCompatDelegate.MODE_NIGHT_YES
            "light" -> AppCompatDelegate.MODE_NIGHT_NO
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        })
        // The reply is success even when the theme value matched nothing.
        result.success(null)
    }

    private fun handleLocaleCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
        Log.d("Locale", "Setting locale: ${call.argument<String?>("locale")}")
        // The value is used as a language code, for example "cs" gives Locale("cs"); null falls
        // back to "en".
        val locale = Locale(call.argument<String?>("locale") ?: "en")
        Locale.setDefault(locale)
        // The configuration is changed in place and then applied, so resources resolve in the new
        // locale.
        var config = activity.activity.resources.configuration
        config.setLocale(locale);
        activity.activity.resources.updateConfiguration(config, activity.activity.resources.displayMetrics)
        result.success(null)
    }

    /**
     * Gives the maps factory the activity's lifecycle through the LifecycleOwner interface.
     */
    private fun getActivityLifecycle(activity: MainActivity): Lifecycle {
        val lifecycleOwner = activity.activity as LifecycleOwner
        return lifecycleOwner.getLifecycle()
    }
}
