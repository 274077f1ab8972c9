/*
 * Compose screens for groups, read from AppState. GroupsScreen shows a spinner until groupsReady
 * is true, then a list of groups sorted by name. Its own remembered state decides which dialog is
 * open: creating shows GroupEditorDialog, and a non-null detailId shows GroupDetailDialog for that
 * group. The detail dialog's Open button passes the group id up through onOpen and clears detailId
 * first. ContactListScreen is a separate stateless list of selectable contacts, and the previews
 * feed both screens sample data from PsPreview.
 */
package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.core.Group
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.vm.AppState

@Preview
@Composable
private fun GroupsScreenPreview() {
    PsPreview {
        GroupsScreen(PsPreview.state(), onOpen = {})
    }
}

/**
 * Sample data marks the first entry of CONTACT_IDS as chosen, so the preview shows both selected
 * and unselected rows.
 */
@Preview
@Composable
private fun ContactListScreenPreview() {
    PsPreview {
        ContactListScreen(
            contacts = PsPreview.contacts(),
            roomToHex = PsPreview.roomToHexId(),
            nicknames = PsPreview.nicknames(),
            chosen = setOf(PsPreview.CONTACT_IDS[0]),
            onToggle = {}
        )
    }
}

/**
 * Экран групп: список групп, создание новой группы и карточка выбранной.
 */
@Composable
fun GroupsScreen(state: AppState, onOpen: (String) -> Unit) {
    // Collected as state, so the list recomposes whenever AppState publishes new groups.
    val groups by state.groups.collectAsState()
    var creating by remember { mutableStateOf(false) }
    // Holds only the id, so the dialog looks up the group's current name itself; null means no
    // detail dialog.
    var detailId by remember { mutableStateOf<String?>(null) }

    DSScreenScaffold(
        title = "Группы",
        actions = {
            DSIconButton(
                icon = Icons.Rounded.Add,
                contentDescription = "create group",
                onClick = { creating = true }
            )
        }
    ) { inner ->
        val ready by state.groupsReady.collectAsState()
        // The spinner shows until groupsReady turns true, even if groups is already empty, so
        // loading and "no groups" look different.
        if (!ready) {
            Box(Modifier.padding(inner).fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            LazyColumn(Modifier.padding(inner).fillMaxSize()) {
                // The list is sorted on each recomposition. Rows are keyed by id so each row keeps
                // its LaunchedEffect and remembered bitmap when the order changes. Group ids must
                // be unique because LazyColumn rejects duplicate keys.
                items(groups.sortedBy { it.name }, key = { it.id }) { group ->
                    GroupRow(group = group, state = state, onClick = { detailId = group.id })
                }
            }
        }
    }

    if (creating) {
        GroupEditorDialog(state = state, onClose = { creating = false })
    }
    // detailId is cleared before onOpen runs, so the dialog is gone when the caller navigates
    // away.
    detailId?.let { id ->
        GroupDetailDialog(
            state = state,
            groupId = id,
            onOpen = { conversationId ->
                detailId = null
                onOpen(conversationId)
            },
            onClose = { detailId = null }
        )
    }
}

@Composable
private fun GroupRow(group: Group, state: AppState, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // Keyed on group.id, so it runs when the row enters composition and again only if the id
    // changes.
    LaunchedEffect(group.id) { state.ensureGroupPhoto(group.id) }
    val profiles by state.profiles.collectAsState()
    // The group's photo comes from the profiles map under the group id. An empty URL counts as no
    // photo, so rememberAvatarBitmap gets null.
    val photoUrl = profiles[group.id]?.photoUrl?.takeIf { it.isNotEmpty() }
    val bitmap = rememberAvatarBitmap(photoUrl)

    DSRow(onClick = onClick) {
        // Пока фото нет — нейтральный значок группы вместо буквы.
        if (bitmap != null) {
            // This branch runs only when a bitmap exists, so the initials are a fallback inside
            // AvatarImage; a name like "книга" gives "К", and an empty name gives "?".
            AvatarImage(
                bitmap = bitmap,
                fallbackInitials = group.name.take(1).uppercase().ifEmpty { "?" },
                seed = group.id,
                size = 40.dp,
                clickable = false
            )
        } else {
            QuietBadge(icon = Icons.Rounded.Group, size = 40.dp)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) makes the name fill the space left after the 40dp avatar and 12dp spacer.
        Text(group.name, color = cs.onSurface, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
    }
}

@Composable
private fun GroupEditorDialog(state: AppState, onClose: () -> Unit) {
    // These fields start empty every time the dialog opens, because GroupsScreen removes it from
    // composition on close.
    var name by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var photo by remember { mutableStateOf(Photo()) }
    DSDialog(
        onDismissRequest = onClose,
        title = "Новая группа",
        body = {
            DSTextField(value = name, onValueChange = { name = it }, label = "название", isError = name.isBlank())
            Spacer(Modifier.height(8.dp))
            DSTextField(value = desc, onValueChange = { desc = it }, label = "описание (необязательно)", maxLines = 3)
            Spacer(Modifier.height(8.dp))
            PhotoEditor(value = photo, onValueChange = { photo = it })
        },
        primaryLabel = "Создать",
        onPrimary = {
            if (name.isNotBlank()) {
                // The same blank check as primaryEnabled. A name of only spaces is rejected, but
                // an accepted name is passed untrimmed.
                state.createGroup(name, desc, photo)
                onClose()
            }
        },
        secondaryLabel = "Отмена",
        onSecondary = onClose,
        primaryEnabled = name.isNotBlank()
    )
}

@Composable
private fun GroupDetailDialog(
    state: AppState,
    groupId: String,
    onOpen: (String) -> Unit,
    onClose: () -> Unit
) {
    val profiles by state.profiles.collectAsState()
    val nearby by state.nearby.collectAsState()
    val favorites by state.favoriteContacts.collectAsState()
    var inviting by remember { mutableStateOf(false) }
    // If no group has this id, groupName is an empty string and the title is empty.
    val groupName = state.groups.value.firstOrNull { it.id == groupId }?.name ?: ""

    // Pressing the secondary button toggles the invite list. sortedByDescending on a Boolean puts
    // favorites first, and the sort is stable, so each part keeps the nearby order. Every tap
    // calls inviteToGroup again, since selected is always false. A user without a profile is shown
    // by id.
    DSDialog(
        onDismissRequest = onClose,
        title = groupName,
        body = {
            if (inviting) {
                // Пригласить можно тех, кто сейчас рядом; избранные идут первыми.
                nearby.sortedByDescending { it.id in favorites }.forEach { user ->
                    DSContactRow(
                        name = profiles[user.id]?.let { effectiveName(it, null) } ?: user.id,
                        selected = false,
                        onClick = { state.inviteToGroup(groupId, user.id) }
                    )
                }
            }
        },
        primaryLabel = "Открыть",
        onPrimary = { onOpen(groupId) },
        secondaryLabel = if (inviting) "Готово" else "Пригласить",
        onSecondary = { inviting = !inviting }
    )
}

@Composable
internal fun ContactListScreen(
    contacts: List<Profile>,
    roomToHex: Map<String, String>,
    nicknames: Map<String, String>,
    chosen: Set<String>,
    onToggle: (String) -> Unit
) {
    // With no contacts it shows the empty state and returns early, so the divider is skipped too.
    if (contacts.isEmpty()) {
        DSEmptyState(
            icon = Icons.Rounded.Group,
            title = "нет контактов",
            subtitle = "без них — группы не собрать",
            modifier = Modifier.fillMaxSize().padding(vertical = 24.dp)
        )
        return
    }
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            DSSectionLabel(
                "контакты",
                Modifier.padding(horizontal = 20.dp, vertical = 4.dp)
            )
        }
        // Keyed by profile id, so ids in contacts must be unique.
        items(contacts, key = { it.id }) { it ->
            val hex = roomToHex[it.id]
            // Имя выводится по тому же правилу, что в контактах и диалогах:
            // свой ник, иначе имя из профиля.
            val nick = nicknames[displayPubkey(it.id, hex)]
            // hex is null when roomToHex has no entry for this id. In that case displayPubkey
            // decides the nickname key, and nick is null when nicknames has no entry.
            DSContactRow(
                name = effectiveName(it, nick),
                selected = it.id in chosen,
                onClick = { onToggle(it.id) }
            )
        }
    }
    // Drawn after the list, only when there is at least one contact.
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceContainer)
}
