/*
 * Builds a saving-progress card from two stored composable lambdas. savingCard draws a rounded
 * Card with 8 dp elevation and passes savingCardContent as its ColumnScope content. That content
 * stacks a spinner, a 16 dp gap and a label, centred in a column with 24 dp padding.
 */
package cn.selvolio.wushan.ui.theme.screen.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsUserInfoScreenKt {
    // Content of the "saving" progress card
    internal val savingCardContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier
                .padding(24.dp)
                .wrapContentSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spinner uses a fixed colour literal, not a theme colour, so it does not change
            // with the theme.
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = Color(0xFF2196F3),
                strokeWidth = 4.dp
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The label colour is fixed black, independent of the theme.
            Text("\u4fdd\u5b58\u4e2d...", color = Color.Black)
        }
    }

    /**
     * wrapContentSize sizes the card to its content, and the 16 dp padding that follows adds an
     * outer margin around it.
     */
    internal val savingCard: @Composable () -> Unit = {
        Card(
            modifier = Modifier
                .wrapContentSize()
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
            content = savingCardContent
        )
    }
}
