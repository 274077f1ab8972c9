package org.quaveto.evritro.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import org.quaveto.evritro.db.db.newInstance
import org.quaveto.evritro.db.db.schema

/**
 * Extends Transacter, so calls to evritroQueries can be grouped in one transaction.
 */
interface EvritroDb : Transacter {
  val evritroQueries: EvritroQueries

  companion object {
    /**
     * The schema is looked up again on every read.
     */
    val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = EvritroDb::class.schema

    /**
     * Lets callers write EvritroDb(driver).
     */
    operator fun invoke(driver: SqlDriver): EvritroDb = EvritroDb::class.newInstance(driver)
  }
}
