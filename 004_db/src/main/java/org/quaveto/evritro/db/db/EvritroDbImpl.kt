package org.quaveto.evritro.db.db

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kotlin.Unit
import kotlin.reflect.KClass
import org.quaveto.evritro.db.EvritroDb

/**
 * The schema returns a synchronous QueryResult.Value.
 */
internal val KClass<EvritroDb>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = EvritroDbImpl.Schema

/**
 * Each call builds a new EvritroDbImpl over the given driver.
 */
internal fun KClass<EvritroDb>.newInstance(driver: SqlDriver): EvritroDb =
    EvritroDbImpl(driver)
