/*
 * Adds a nested-scroll connection that lets the child scroll first and then takes whatever
 * horizontal scroll and fling velocity it left over, while any leftover vertical part still
 * reaches ancestors. Pre-scroll and pre-fling keep the default behaviour, so nothing is taken
 * before the child acts.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Velocity

@Composable
fun Modifier.ownHorizontalScroll(
) : Modifier {
    // Remembered without keys, so the same connection object is reused across recompositions
    // instead of being rebuilt each time.
    val connection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(
                available: Offset,
                source: NestedScrollSource,
            ) = super.onPreScroll(available, source)

            // Consume the leftover horizontal scroll so it is not passed on to parents.
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ) = available.copy(y = 0f)

            // Consume the leftover horizontal fling velocity as well.
            override suspend fun onPostFling(consumed: Velocity, available: Velocity) =
                available.copy(y = 0f)
            override suspend fun onPreFling(available: Velocity) =
                super.onPreFling(available)
        }
    }
    return nestedScroll(connection)
}
