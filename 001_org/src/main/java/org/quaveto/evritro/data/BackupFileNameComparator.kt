/*
 * Orders backup files by the text after their last dot, highest first.
 */
package org.quaveto.evritro.data

import java.io.File

internal class BackupFileNameComparator<T : File> : Comparator<T> {
    override fun compare(a: T, b: T) =
        compareValues(b.name.substringAfterLast('.'), a.name.substringAfterLast('.'))
}
