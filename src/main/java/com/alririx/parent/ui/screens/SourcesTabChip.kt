/*
 * Builds the sources chip as a lazy-list item lambda: it is selected only when the captured tab
 * string equals "sources", and a click passes "sources" to the callback for the caller to store.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R

// Item content of the tab selector row: the "sources" filter chip.
internal class SourcesTabChip(
    private val selectedTab: String,
    private val onSelect: (String) -> Unit,
) {
    /**
     * The compared string must match the one sent to onSelect, or clicking this chip would never
     * mark it selected; the icon has no description because the label text already names the tab.
     */
    val content: @Composable LazyItemScope.() -> Unit = {
        val selected = selectedTab == "sources"
        FilterChip(selected = selected, onClick = { onSelect("sources") }, label = {
            Text(
                text = stringResource(R.string.surveillance_tab_sources)
            )
        }, leadingIcon = {
            Icon(imageVector = Icons.Rounded.Visibility, contentDescription = null)
        })
    }
}
