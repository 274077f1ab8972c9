/*
 * Maps a backup archive entry name to a BackupCategory with a when whose branches are tried top to
 * bottom, so the order of the branches decides the result; BACKUP_FILE_NAME names the archive.
 */
package org.quaveto.evritro.core

const val BACKUP_FILE_NAME: String = "evritro.zip"

fun backupCategoryOf(entryName: String): BackupCategory = when {
    entryName.startsWith("kv_paid_") -> BackupCategory.Payments

    // Album and public media paths are checked before the broader media/chat_ prefix, so
    // media/chat_public/a.jpg yields Global, not Messages.
    entryName == "chat_pubalbums.json" ||
        entryName.startsWith("media/chat_pubalbums/") -> BackupCategory.Albums

    entryName.startsWith("media/chat_albums/") -> BackupCategory.Albums

    entryName.startsWith("media/chat_public/") -> BackupCategory.Global

    entryName.startsWith("media/chat_") -> BackupCategory.Messages

    entryName.startsWith("media/profile_") -> BackupCategory.Profile

    // Exact names are matched before the chat_ and kv_lastread_ prefixes, so chat_albums.json
    // yields Albums and kv_lastread_public.txt yields Global.
    entryName == "chat_albums.json" ||
        entryName == "kv_albums_seen.txt" -> BackupCategory.Albums

    entryName == "bans.txt" -> BackupCategory.Blocked

    entryName == "chat_public.json" ||
        entryName == "kv_lastread_public.txt" -> BackupCategory.Global

    entryName.startsWith("chat_") ||
        entryName == "conversations.txt" ||
        entryName.startsWith("kv_lastread_") ||
        entryName.startsWith("kv_pendingmatch_") -> BackupCategory.Messages

    entryName.startsWith("kv_interests_") -> BackupCategory.Interests

    entryName == "favs.txt" -> BackupCategory.Favorites

    entryName == "kv_recent_searches.txt" ||
        entryName == "kv_incognito.txt" ||
        entryName == "kv_music_enabled.txt" ||
        entryName == "kv_hidden_recent_photos.txt" ||
        entryName == "kv_accepted_peers.txt" -> BackupCategory.Settings

    else -> BackupCategory.Profile
}
