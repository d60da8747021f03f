/*
 * Builds the alerts chip as a lazy-list item lambda: it is marked selected only when the tab
 * string captured at construction equals "alerts", and a click hands "alerts" to the callback.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R

// Item content of the tab selector row: the "alerts" filter chip.
internal class AlertsTabChip(
    private val selectedTab: String,
    private val onSelect: (String) -> Unit,
) {
    /**
     * Because selectedTab is fixed at construction, the chip shows a new selection only once the
     * caller builds a new instance with the updated string.
     */
    val content: @Composable LazyItemScope.() -> Unit = {
        val selected = selectedTab == "alerts"
        FilterChip(selected = selected, onClick = { onSelect("alerts") }, label = {
            Text(
                text = stringResource(R.string.surveillance_tab_alerts)
            )
        }, leadingIcon = {
            Icon(imageVector = Icons.Rounded.Notifications, contentDescription = null)
        })
    }
}
