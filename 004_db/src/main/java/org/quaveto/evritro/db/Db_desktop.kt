package org.quaveto.evritro.db

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver

fun createEvritroDriver(dbPath: String, context: Any?): SqlDriver {
  val driver = JdbcSqliteDriver("jdbc:sqlite:$dbPath")
  // Retry any contended statement for up to 10s instead of throwing
  // SQLITE_BUSY immediately.
  driver.execute(null, "PRAGMA busy_timeout = 10000;", 0)
  // Create or migrate the schema based on the version stored in the
  // file's user_version pragma.
  val version = driver.executeQuery(
    null,
    "PRAGMA user_version;",
    { c: SqlCursor -> QueryResult.Value(
      if (c.next().value) (c.getLong(0) ?: 0L) else 0L) },
    0,
  ).value
  // Only upgrades are handled; a file stamped with a newer version is left unchanged.
  if (version < EvritroDb.Schema.version) {
    // SQLite reports 0 for a file whose version was never set, so it gets the full schema.
    if (version == 0L) {
      EvritroDb.Schema.create(driver)
    } else {
      EvritroDb.Schema.migrate(driver, version, EvritroDb.Schema.version)
    }
    // The version is stamped only after create or migrate succeeds, so a throw retries on next
    // open.
    driver.execute(null, "PRAGMA user_version = ${EvritroDb.Schema.version};", 0)
  }
  return driver
}
