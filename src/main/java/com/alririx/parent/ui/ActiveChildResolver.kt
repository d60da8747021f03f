package com.alririx.parent.ui

import com.alririx.parent.data.DemoChild

/** From children, fall back to the first child when the active id does not match an owned child. */
suspend fun resolveActiveChild(
    childrenList: List<DemoChild>,
    activeId: String?,
): DemoChild? = childrenList.firstOrNull { it.id == activeId } ?: childrenList.firstOrNull()
