/*
 * Draws a horizontally scrolling rail of children, followed by a fixed add tile. Selection is not
 * kept here: the caller owns activeId and is expected to change it in onSelect. The rail only
 * compares each child's id with activeId to pick the ring and the name colour. If activeId matches
 * no child, none is ringed. An empty list leaves only the add tile.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.data.DemoChild
import com.alririx.parent.ui.icons.MascotIcons
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Horizontal row of the children's avatars with their status dots; the active one is ringed in
 * the primary colour. A tap selects the child. The last item adds a child.
 */
@Composable
fun ChildRail(
    children: List<DemoChild>,
    activeId: String,
    onSelect: (String) -> Unit,
    onAddChild: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = LocalMascotTokens.current
    LazyRow(
        modifier,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Items are keyed by child id, so ids must be unique within the list, because LazyRow
        // rejects duplicate keys. The keys also keep each item's state attached to its child when
        // the list reorders.
        items(children, key = { it.id }) { child ->
            val selected = child.id == activeId
            // The whole 64 dp column, avatar and name together, is the tap target. It is announced
            // to accessibility as a button and reports the child's id, not its index.
            Column(
                Modifier
                    .width(64.dp)
                    .clickable(role = Role.Button) { onSelect(child.id) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box {
                    // A selected avatar gets a 3 dp ring in the primary colour; every other avatar
                    // gets a 1 dp outline ring, so the active child stands out without changing
                    // the avatar's 54 dp size.
                    ChildAvatar(
                        style = child.avatar,
                        tokens = t,
                        modifier = Modifier
                            .size(54.dp)
                            .border(
                                width = if (selected) 3.dp else 1.dp,
                                color = if (selected) t.primary.toComposeColor() else t.outline.toComposeColor(),
                                shape = CircleShape,
                            ),
                        contentDescription = child.name,
                    )
                    // The Box sizes itself to the avatar, so aligning the dot to its bottom end
                    // places it over the avatar's corner.
                    StatusDot(child.status, Modifier.align(Alignment.BottomEnd))
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    child.name,
                    color = if (selected) t.textPrimary.toComposeColor() else t.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelMedium,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The add tile uses the fixed key "add", which shares the key space with the child ids, so
        // no child may have the id "add".
        item(key = "add") {
            Column(
                Modifier
                    .width(64.dp)
                    .clickable(role = Role.Button, onClick = onAddChild),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    Modifier
                        .size(54.dp)
                        .background(t.surface.toComposeColor(), CircleShape)
                        .border(1.dp, t.outline.toComposeColor(), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon's accessibility description uses home_add_child, a different string
                    // from the visible rail_add label below it.
                    Icon(
                        MascotIcons.Plus,
                        contentDescription = stringResource(R.string.home_add_child),
                        modifier = Modifier.size(22.dp),
                        tint = t.primary.toComposeColor(),
                    )
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    stringResource(R.string.rail_add),
                    color = t.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                )
            }
        }
    }
}
