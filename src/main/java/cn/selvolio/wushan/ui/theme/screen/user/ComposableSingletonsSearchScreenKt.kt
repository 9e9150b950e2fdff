/*
 * Holds composable lambdas for the search screen as properties of an object. Each lambda is
 * created once, and the same instance is passed wherever it fills a slot. Each receiver type
 * decides where a lambda fits: the RowScope one fits a button's content slot, the LazyItemScope
 * ones fit lazy list item slots, and the ones without a receiver can be called from any
 * composable.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The back arrow is 18 dp and both close icons are 16 dp. The close icons differ only in tint:
 * onSurfaceVariant at 0.7 alpha for the clear icon and onSurface at 0.6 for the delete icon, both
 * taken from the current theme.
 */
object ComposableSingletonsSearchScreenKt {
    // Back arrow icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ArrowBackIosNew,
            contentDescription = "\u8fd4\u56de",
            modifier = Modifier.size(18.dp)
        )
    }

    // Clear-input icon
    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "\u6e05\u9664",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
        )
    }

    // Search button label
    internal val searchButtonText: @Composable RowScope.() -> Unit = {
        Text("\u641c\u7d22", style = MaterialTheme.typography.bodyMedium)
    }

    /**
     * A fixed 24 dp vertical gap that can stand as its own item in a lazy list.
     */
    internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(24.dp))
    }

    // Section header for frequent searches
    internal val frequentSearchHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u5e38\u7528\u641c\u7d22",
            modifier = Modifier.padding(bottom = 16.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    // Delete-entry icon
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "\u5220\u9664",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }
}
