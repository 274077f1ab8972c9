package org.quaveto.evritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.quaveto.evritro.ui.components.EmptyListIcon
import org.quaveto.evritro.vm.AppState

@Composable
fun GroupsScreen(state: AppState, onOpen: (String) -> Unit) {
    val groups by state.groups.collectAsState()
    var creating by remember { mutableStateOf(false) }
    var detailId by remember { mutableStateOf<String?>(null) }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (groups.isEmpty()) {
            val ready by state.ready.collectAsState()
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The placeholder animates until the state reports ready, so loading and a truly
                // empty list look different.
                EmptyListIcon(animate = !ready)
            }
        } else {
            val listState = rememberSavedListState("contacts.groups")
            LazyColumn(
                modifier = Modifier.fillMaxSize().touchDragScroll(listState),
                state = listState,
            ) {
                items(groups, key = { it.id }) { group ->
                    val members = remember(group.id) {
                        // Cached per group id, so a membership change under the same id keeps the
                        // old list. An empty member list falls back to three entries: own id,
                        // admin id and the group id itself.
                        group.members.map { state.resolveUser(it) }
                            .ifEmpty { listOf(state.resolveUser(state.myId()), state.resolveUser(group.adminId), state.resolveUser(group.id)) }
                    }
                    // Click and long click both open the details dialog.
                    GroupRow(
                        group = group,
                        members = members,
                        lastMessage = lastMessage(group.id),
                        timestamp = lastTimestamp(group.id),
                        onClick = { detailId = group.id },
                        onLongClick = { detailId = group.id },
                    )
                }
            }
        }
        // Declared after the list so it draws on top of it.
        FloatingActionButton(
            onClick = { creating = true },
            modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
            shape = CircleShape,
            containerColor = amber,
            contentColor = Color.Black,
        ) { Icon(Icons.Default.Add, contentDescription = "Novo grupo") }
    }

    if (creating) {
        GroupEditorDialog(state) { creating = false }
    }

    // The dialog shows only while the group is still in the list. If it disappears, the dialog
    // closes but detailId keeps its value.
    detailId?.let { id ->
        groups.find { it.id == id }?.let { group ->
            GroupDetailDialog(state, group, onOpen = onOpen, onClose = { detailId = null })
        }
    }
}
