/*
 * Shows a web page in Compose with a back button in a bottom bar. ComposeWebView builds and
 * configures an Android WebView, loads the start URL and passes the view out through
 * onWebViewCreated. WebViewScreen keeps that view in state, so the system back key and the button
 * first step back through the page history and only call onBack when no history is left. The
 * WebView is destroyed when ComposeWebView leaves composition.
 */
package cn.selvolio.wushan.component

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun ComposeWebView(
    initialUrl: String,
    modifier: Modifier = Modifier,
    onWebViewCreated: (WebView) -> Unit = {}
) {
    val webViewState = remember { mutableStateOf<WebView?>(null) }
    val context = LocalContext.current

    // The factory lambda is rebuilt only when initialUrl or onWebViewCreated changes.
    val createWebView = remember(initialUrl, onWebViewCreated) {
        { context: Context ->
            WebView(context).apply {
                // 优化基础配置
                webViewClient = object : WebViewClient() {
                    // Returning false makes this WebView load the link itself instead of handing
                    // it to another app.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean = false // 在当前WebView内加载
                }
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // With multiple windows turned off, links that ask for a new window load in this
                // view instead.
                settings.setSupportMultipleWindows(false)
                webChromeClient = WebChromeClient()

                loadUrl(initialUrl)
                // The view is saved here so the dispose block below can destroy it.
                webViewState.value = this
                onWebViewCreated(this)
            }
        }
    }

    AndroidView(
        factory = createWebView,
        modifier = modifier,
        update = { view ->
            webViewState.value = view
        }
    )

    // The Unit key runs this effect once, so the WebView is destroyed only when this composable
    // leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            webViewState.value?.destroy()
        }
    }
}

@Composable
fun WebViewScreen(
    url: String,
    onBack: () -> Unit
) {
    // This stays null until onWebViewCreated fills it in.
    val webViewState = remember { mutableStateOf<WebView?>(null) }

    // 处理系统返回键
    BackHandler {
        // Before the WebView exists, the null check fails, so back goes straight to onBack.
        webViewState.value.let { webView ->
            if (webView?.canGoBack() == true) {
                webView.goBack()
            } else {
                onBack()
            }
        }
    }

    Scaffold(
        bottomBar = {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The button follows the same rule as the system back key: go back a page if
                // possible, otherwise call onBack.
                IconButton(onClick = {
                    webViewState.value.let {
                        if (it?.canGoBack() == true) {
                            it.goBack()
                        } else {
                            onBack()
                        }
                    }
                }) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back"
                    )
                }
            }

        }
    ) { paddingValues ->
        ComposeWebView(
            initialUrl = url,
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            onWebViewCreated = { webViewState.value = it }
        )
    }
}
