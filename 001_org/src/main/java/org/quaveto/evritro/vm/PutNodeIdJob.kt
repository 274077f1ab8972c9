/*
 * Stores the given hex string under the key my_node_id through dbManager.
 */
package org.quaveto.evritro.vm

internal suspend fun AppState.putNodeId(hex: String) { dbManager.putValue("my_node_id", hex) }
