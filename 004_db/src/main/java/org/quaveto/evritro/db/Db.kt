/*
 * Builds an EvritroDb on the driver that createEvritroDriver returns for dbPath, passing context
 * straight through.
 */
package org.quaveto.evritro.db

fun createEvritroDb(dbPath: String, context: Any? = null): EvritroDb =
  EvritroDb(createEvritroDriver(dbPath, context))
