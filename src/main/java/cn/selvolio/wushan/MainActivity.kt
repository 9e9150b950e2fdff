/*
 * Hosts the Compose UI and, when the stored privacy flag is not true, asks VersionViewModel for
 * the latest version and offers an upgrade dialog if the server's versionCode is above the
 * installed one. The dialog's download button tries a brand-specific store package first, then any
 * handler of a market: URI, then the Play web page. Forced updates make the dialog non-cancellable
 * and turn back presses into a toast, while optional updates add a cancel button. MainScreen is
 * composed whatever the outcome of the check.
 */
package cn.selvolio.wushan

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

import cn.selvolio.wushan.network.NetworkResult
import cn.selvolio.wushan.ui.theme.HappyWushanTheme
import cn.selvolio.wushan.ui.theme.screen.MainScreen
import cn.selvolio.wushan.upgrade.AppVersion
import cn.selvolio.wushan.utils.TokenManager
import cn.selvolio.wushan.viewmodel.HomeTabViewModel
import cn.selvolio.wushan.viewmodel.VersionViewModel

import java.util.Locale

class MainActivity : ComponentActivity() {

    /**
     * Written during composition with each successful version response.
     */
    private var currentAppVersion: AppVersion? = null
    private val homeViewModel: HomeTabViewModel by viewModels()
    private val versionViewModel: VersionViewModel by viewModels()

    private val TAG = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            HappyWushanTheme {
                val context = LocalContext.current

                // 使用 remember 保存隐私协议状态
                val privacy = remember { mutableStateOf(true) }
                // Reassigned on every recomposition; a null result from getPrivacy counts as false
                // and so enables the update check below.
                privacy.value = TokenManager.getPrivacy(context) == true

                // 隐私协议状态为 false 时，检查版本更新
                if (!privacy.value) {

                    // Read during composition; the when below branches on whatever result this
                    // holds at that moment.
                    val versionState = versionViewModel.versionState.value

                    // 仅用于检查版本更新
                    LaunchedEffect(Unit) {
                        versionViewModel.checkUpdate()
                    }

                    when (versionState) {
                        is NetworkResult.Loading -> {
                            // 加载中，不做处理
                        }

                        is NetworkResult.Success -> {
                            val appVersion = versionState.data
                            currentAppVersion = appVersion
                            if (isNewVersionAvailable(appVersion)) {
                                // Keyed on appVersion, so recompositions with the same value do
                                // not show the dialog again, while a different value restarts the
                                // effect.
                                LaunchedEffect(appVersion) { showUpdateDialog(context, appVersion) }
                            }
                        }

                        is NetworkResult.Error -> {
                            // 忽略错误
                        }
                    }
                }

                // 主界面，无论隐私协议状态如何，都显示
                MainScreen()
            }
        }
    }

    /**
     * Compares the server code with the installed longVersionCode: server 12 against installed 11
     * gives true, and 11 against 11 gives false. Any exception is logged and treated as no update.
     */
    private fun isNewVersionAvailable(newVersion: AppVersion): Boolean {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val currentVersionCode = packageInfo.longVersionCode
            newVersion.versionCode > currentVersionCode
        } catch (e: Exception) {
            Log.e(TAG, "Error getting version info: ${e.message}")
            false
        }
    }

    private fun showUpdateDialog(context: Context, appVersion: AppVersion) {
        val forceUpdate = appVersion.forceUpdate

        val dialog = AlertDialog.Builder(context)
            .setTitle("发现新版本 ${appVersion.versionName}")
            .setMessage(appVersion.updateMessage)
            .setCancelable(!forceUpdate)
            .create()

        dialog.setCanceledOnTouchOutside(!forceUpdate)

        // Enabled only when forceUpdate is true; a back press delivered through the dispatcher
        // then shows a toast instead of leaving.
        val onBackPressedCallback = object : OnBackPressedCallback(forceUpdate) {
            override fun handleOnBackPressed() {
                if (forceUpdate) {
                    // 强制更新时阻止返回
                    Toast.makeText(context, "请下载新版本以继续使用", Toast.LENGTH_SHORT).show()
                } else {
                    isEnabled = false
                    dialog.dismiss()
                }
            }
        }

        // Registration needs a ComponentActivity as the lifecycle owner; with any other context no
        // callback is added.
        if (context is ComponentActivity) {
            context.onBackPressedDispatcher.addCallback(context, onBackPressedCallback)
        }

        // 确保对话框关闭时移除回调
        dialog.setOnDismissListener {
            onBackPressedCallback.remove()
        }

        // An empty listener only creates the button. Clicks from a setButton listener dismiss the
        // dialog, so the real handler is put on the Button view in the show listener.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "应用商店下载") { _, _ -> }

        if (!forceUpdate) {
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消") { _, _ ->
                dialog.dismiss()
            }
        }

        // getButton returns views only after the dialog is shown, which is why buttons are
        // configured here.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

            positiveButton?.isEnabled = true
            positiveButton?.text = "应用商店下载"

            // A listener set directly on the view keeps the dialog open after the tap, which a
            // forced update relies on. The button is disabled and relabelled to block repeat taps
            // while the store opens.
            positiveButton?.setOnClickListener {
                val deviceBrand = getDeviceBrand()
                openAppStore(context, deviceBrand)
                positiveButton.isEnabled = false
                positiveButton.text = "正在跳转..."

                // 延时恢复按钮状态
                Handler(Looper.getMainLooper()).postDelayed({
                    if (dialog.isShowing) {
                        positiveButton.isEnabled = true
                        positiveButton.text = "应用商店下载"
                    }
                }, 1500)

                // 提示用户更新完成后返回应用
                if (forceUpdate) {
                    Toast.makeText(context, "请完成更新后返回", Toast.LENGTH_SHORT).show()
                }
            }

            // 设置按钮文字颜色
            val primaryColor = ContextCompat.getColor(context, R.color.teal_700)
            val blackColor = ContextCompat.getColor(context, R.color.black)

            positiveButton?.setTextColor(primaryColor)
            // The negative button exists only for optional updates.
            if (!forceUpdate) {
                negativeButton?.setTextColor(blackColor)
            }
        }

        dialog.show()
    }

    /**
     * Lowercases the brand so the lowercase substrings in openAppStore match regardless of how the
     * device reports it.
     */
    private fun getDeviceBrand(): String {
        return Build.BRAND.lowercase(Locale.getDefault())
    }

    /**
     * The first matching branch in listed order wins. A market: URI pinned to that store package
     * is launched only if it resolves; an unknown brand or an unresolvable store falls through to
     * openDefaultAppStore.
     */
    private fun openAppStore(context: Context, brand: String) {
        val storePackageName = when {
            brand.contains("huawei") -> "com.huawei.appmarket"
            brand.contains("honor") -> "com.hihonor.appmarket"
            brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco") -> "com.xiaomi.market"
            brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus") -> "com.oppo.market"
            brand.contains("vivo") || brand.contains("iqoo") -> "com.bbk.appstore"
            brand.contains("samsung") -> "com.sec.android.app.samsungapps"
            brand.contains("meizu") -> "com.meizu.mstore"
            else -> null
        }

        if (storePackageName != null) {
            val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                .setPackage(storePackageName)
            // resolveActivity is null when the pinned store is not installed or cannot handle the
            // URI, so startActivity is skipped in that case.
            if (launchIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(launchIntent)
                return
            }
        }

        openDefaultAppStore(context)
    }

    /**
     * Tries any app that handles market: URIs; if none resolves, it opens the Play store web page
     * for this package with a plain view intent.
     */
    private fun openDefaultAppStore(context: Context) {
        val marketIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("market://details?id=${context.packageName}")
        }

        if (marketIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(marketIntent)
            return
        }

        val browserIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
        }
        context.startActivity(browserIntent)
    }

}
