/*
 * Defines the database object and its schema for a SQLDelight driver. EvritroDbImpl pairs
 * transaction support with one EvritroQueries, and its nested Schema object reports version 25.
 * For a database with no schema, create() issues the complete current DDL in one pass, tables
 * first and indexes after. For an existing database, migrate() walks the numbered steps in
 * migrateInternal, where step N lifts the schema from N to N+1, and pauses after any step that an
 * AfterVersion callback names so that callback can run. The two internal extensions on
 * KClass<EvritroDb> expose the private class's schema and constructor to the rest of the module.
 */
package org.quaveto.evritro.db.db

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kotlin.Unit
import kotlin.reflect.KClass
import org.quaveto.evritro.db.EvritroDb
import org.quaveto.evritro.db.EvritroQueries

/**
 * TransacterImpl provides transactions over the driver. evritroQueries is built on the same driver,
 * so its statements can run inside those transactions.
 */
private class EvritroDbImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), EvritroDb {
  /**
   * Initialized eagerly in the constructor, so each EvritroDbImpl holds exactly one EvritroQueries
   * for its whole life instead of making a new one on each access.
   */
  override val evritroQueries: EvritroQueries = EvritroQueries(driver)

  /**
   * As a Kotlin object, a single Schema instance is shared by every caller of the schema extension
   * below; it keeps no state of its own, only the version and the DDL steps.
   */
  object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Matches the step numbering in migrateInternal: the last step is guarded by oldVersion <= 24
    // and lifts a database to 25. A fresh database gets version 25 straight from create(), so
    // create() and steps 1 to 24 applied in turn have to end at the same tables, columns and
    // indexes, or fresh and upgraded installs diverge. A new step needs this number raised and the
    // same change mirrored in create().
    override val version: Long
      get() = 25

    // Called for a database that has no schema yet, and builds the latest shape directly, so none
    // of the steps in migrateInternal apply to it. Each execute call passes a null identifier, so
    // the driver does not cache the statement, and 0 as the bound-parameter count, because the DDL
    // has no placeholders. trimMargin strips everything up to each leading |, so the SQL carries
    // no Kotlin indentation.
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Messages per profile. The key (pid, peer, public_uuid) lets the same public_uuid appear
      // once under each peer of each profile, and a second insert of the same triple hits the
      // primary-key conflict. The nullable text columns hold optional payloads, so a plain message
      // leaves them null. The NOT NULL flags and timestamps fall back to 0 when an insert omits
      // them.
      driver.execute(null, """
          |CREATE TABLE msg (
          |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    peer TEXT NOT NULL,
          |    public_uuid TEXT NOT NULL,
          |    ts INTEGER NOT NULL,
          |    from_node TEXT NOT NULL,
          |    text TEXT,
          |    kind TEXT,
          |    sig TEXT,
          |    alert INTEGER NOT NULL DEFAULT 0,
          |    -- ChatMsg.group; `group` je v SQL klíčové slovo
          |    grp TEXT,
          |    -- ChatMsg.mention — adresát z kroužků skupinového chatu (21. 8.)
          |    mention TEXT,
          |    -- ChatMsg.taxi — poptávka taxi jako JSON TaxiRide (25. 8.)
          |    taxi TEXT,
          |    image_id TEXT,
          |    video_id TEXT,
          |    album_id TEXT,
          |    -- ChatMsg.order — objednávka z košíku jako JSON OrderPayload (30. 8., migrace 9.sqm)
          |    order_json TEXT,
          |    -- ChatMsg.job — inzerát práce jako JSON JobPost (31. 8., migrace 10.sqm)
          |    job_json TEXT,
          |    -- ChatMsg.worker — karta zaměstnance jako JSON WorkerCard (31. 8., migrace 11.sqm)
          |    worker_json TEXT,
          |    -- soft delete (diktát 1. 9., dopsáno 2. 9.): mazání zpráv NIKDY neodstraňuje řádek,
          |    -- jen zvedne příznak; UI smazané filtruje, dedup/sync je dál vidí (jinak by je
          |    -- gossip redelivery vracel jako zombie). Migrace 14.sqm.
          |    deleted INTEGER NOT NULL DEFAULT 0,
          |    -- ChatMsg.business — firemní konverzace (klíč peer + "#biz"; 7. 9., migrace 15.sqm)
          |    biz INTEGER NOT NULL DEFAULT 0,
          |    -- kdy zpráva vznikla/dorazila NA TOMHLE zařízení (19. 9., migrace 20.sqm): podle
          |    -- tohohle se řadí chat — `ts` jsou hodiny odesílatele a ty pořadí rozhazovaly.
          |    -- Při REPLACE se drží původní hodnota (viz upsertMsg), ať zpráva neskáče.
          |    local_ts INTEGER NOT NULL DEFAULT 0,
          |    -- čas ODESLÁNÍ přepočtený do NAŠICH hodin (22. 9., migrace 22.sqm): `ts` mínus rozdíl
          |    -- hodin odesílatele (PeerClock). Podle tohohle se řadí chat — `local_ts` řadil podle
          |    -- příchodu na tomhle zařízení, takže dávka doručená se zpožděním spadla na konec
          |    -- konverzace a každé zařízení mohlo mít jiné pořadí. Při REPLACE se drží původní
          |    -- hodnota (viz upsertMsg), ať zpráva neskáče.
          |    sort_ts INTEGER NOT NULL DEFAULT 0,
          |    PRIMARY KEY (pid, peer, public_uuid)
          |)
          """.trimMargin(), 0)
      // Keyed by (pid, owner, id), so a media id only has to be unique within one owner of one
      // profile. erotic and thumbs are integer columns that default to 0 when not supplied.
      driver.execute(null, """
          |CREATE TABLE media (
          |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    owner TEXT NOT NULL,
          |    id TEXT NOT NULL,
          |    -- 'photo' | 'video'
          |    kind TEXT NOT NULL,
          |    mime TEXT NOT NULL,
          |    erotic INTEGER NOT NULL DEFAULT 0,
          |    thumbs INTEGER NOT NULL DEFAULT 0,
          |    PRIMARY KEY (pid, owner, id)
          |)
          """.trimMargin(), 0)
      // Album header, keyed the same way as media. Its items live in album_item, which repeats pid
      // and owner and names the album by album_id, so all three values together find an album's
      // rows. ts is required and has no default.
      driver.execute(null, """
          |CREATE TABLE album (
          |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    owner TEXT NOT NULL,
          |    id TEXT NOT NULL,
          |    name TEXT NOT NULL,
          |    hide_after_seen INTEGER NOT NULL DEFAULT 0,
          |    public INTEGER NOT NULL DEFAULT 0,
          |    erotic INTEGER NOT NULL DEFAULT 0,
          |    ts INTEGER NOT NULL,
          |    PRIMARY KEY (pid, owner, id)
          |)
          """.trimMargin(), 0)
      // One row per media item in an album, with ord giving its position. Because media_id is part
      // of the key, a media item can appear only once per album. ord is not unique, so two items
      // may share a position.
      driver.execute(null, """
          |CREATE TABLE album_item (
          |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    owner TEXT NOT NULL,
          |    album_id TEXT NOT NULL,
          |    media_id TEXT NOT NULL,
          |    ord INTEGER NOT NULL,
          |    PRIMARY KEY (pid, owner, album_id, media_id)
          |)
          """.trimMargin(), 0)
      // Profiles are keyed by (pid, node), so each local profile keeps its own copy of any node's
      // profile. Counters and flags such as vip, hearts, demo and deleted default to 0, so inserts
      // that omit them still satisfy NOT NULL. Nullable columns such as age or business separate
      // absent data from a zero or empty value. The list parts of a profile live in profile_item,
      // profile_heart and profile_link under the same (pid, node).
      driver.execute(null, """
          |CREATE TABLE profile (
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    node TEXT NOT NULL,
          |    display_name TEXT NOT NULL,
          |    bio TEXT NOT NULL DEFAULT '',
          |    age INTEGER,
          |    height_cm INTEGER,
          |    weight_kg INTEGER,
          |    prefs TEXT,
          |    looking_for TEXT,
          |    vip INTEGER NOT NULL DEFAULT 0,
          |    plat TEXT,
          |    form TEXT,
          |    web3 INTEGER NOT NULL DEFAULT 0,
          |    hearts INTEGER NOT NULL DEFAULT 0,
          |    tip_open INTEGER NOT NULL DEFAULT 0,
          |    -- demo účet (23. 9. 2026): chování se podle něj větví, viz migrace 24.sqm.
          |    -- DEFAULT 0 = není demo, takže starší data i starší klienti zůstávají beze změny.
          |    demo INTEGER NOT NULL DEFAULT 0,
          |    socials TEXT,
          |    lang TEXT,
          |    stars INTEGER,
          |    -- Profile.heartsGiven umí být null (starý klient) i prázdný seznam (odvolal všechna)
          |    -- a rozdíl je nositelem informace — proto příznak, ne počet řádků v profile_heart.
          |    hearts_given_known INTEGER NOT NULL DEFAULT 0,
          |    active_id TEXT,
          |    active_since INTEGER NOT NULL DEFAULT 0,
          |    pub_key TEXT,
          |    node_sig TEXT,
          |    role_cert TEXT,
          |    -- údaje podniku (BusinessInfo jako JSON), null = není podnik (26. 8.)
          |    business TEXT,
          |    -- soft delete (pokyn vlastníka 11. 9.): profil se NIKDY nemaže, jen se označí.
          |    -- Řádek i média zůstávají na disku, UI ho přestane brát (SqlProfiles.load vrací null).
          |    deleted INTEGER NOT NULL DEFAULT 0,
          |    PRIMARY KEY (pid, node)
          |)
          """.trimMargin(), 0)
      // Ordered media list of one profile. The key (pid, node, media_id) stops the same media
      // being listed twice for a node, and ord carries the order.
      driver.execute(null, """
          |CREATE TABLE profile_item (
          |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    node TEXT NOT NULL,
          |    media_id TEXT NOT NULL,
          |    ord INTEGER NOT NULL,
          |    PRIMARY KEY (pid, node, media_id)
          |)
          """.trimMargin(), 0)
      // Hearts a node gave, one row per target, ordered by ord. The key makes a repeated heart to
      // the same target a conflict rather than a second row.
      driver.execute(null, """
          |CREATE TABLE profile_heart (
          |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    node TEXT NOT NULL,
          |    target TEXT NOT NULL,
          |    ord INTEGER NOT NULL,
          |    PRIMARY KEY (pid, node, target)
          |)
          """.trimMargin(), 0)
      // Same shape as profile_heart, with linked in place of target: one ordered row per linked
      // node, unique within (pid, node).
      driver.execute(null, """
          |CREATE TABLE profile_link (
          |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    node TEXT NOT NULL,
          |    linked TEXT NOT NULL,
          |    ord INTEGER NOT NULL,
          |    PRIMARY KEY (pid, node, linked)
          |)
          """.trimMargin(), 0)
      // Per-profile key/value store. With (pid, k) as the key, each key holds one value per
      // profile, and v cannot be null, so an unset key is simply a missing row.
      driver.execute(null, """
          |CREATE TABLE kv (
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    k TEXT NOT NULL,
          |    v TEXT NOT NULL,
          |    PRIMARY KEY (pid, k)
          |)
          """.trimMargin(), 0)
      // Favourite nodes as a bare set per profile; a node is a member when its (pid, node) row
      // exists.
      driver.execute(null, """
          |CREATE TABLE fav (pid TEXT NOT NULL DEFAULT 'root', node TEXT NOT NULL, PRIMARY KEY (pid, node))
          """.trimMargin(), 0)
      // Same set shape as fav, for banned nodes; inserting an existing (pid, node) again conflicts
      // instead of adding a row.
      driver.execute(null, """
          |CREATE TABLE ban (pid TEXT NOT NULL DEFAULT 'root', node TEXT NOT NULL, PRIMARY KEY (pid, node))
          """.trimMargin(), 0)
      // A set of peers per profile, keyed by (pid, peer), storing nothing else per peer.
      driver.execute(null, """
          |CREATE TABLE convo (pid TEXT NOT NULL DEFAULT 'root', peer TEXT NOT NULL, PRIMARY KEY (pid, peer))
          """.trimMargin(), 0)
      // Registry of local profiles. Here pid is the only key column, unlike most other tables,
      // where pid leads a composite key and defaults to 'root'. Every other column has a default,
      // so a slot row can be inserted with only its pid; active and deleted are integer flags.
      driver.execute(null, """
          |CREATE TABLE profile_slot (
          |    pid TEXT NOT NULL PRIMARY KEY,
          |    name TEXT NOT NULL DEFAULT '',
          |    key TEXT NOT NULL DEFAULT '',
          |    created INTEGER NOT NULL DEFAULT 0,
          |    parked_at INTEGER NOT NULL DEFAULT 0,
          |    active INTEGER NOT NULL DEFAULT 0,
          |    -- profil odešel přenosem jinam (9. 9.) — POUZE PŘÍZNAK, nic se nemaže: data zůstávají
          |    -- pod svým `pid` a odznačením se profil vrátí celý. Při neúspěšném přenosu se příznak
          |    -- zase shodí („go back as undeleted (marker only)"). Migrace 19.sqm.
          |    deleted INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // Cached posts keyed by (pid, author, public_uuid), the same uuid naming as msg. The whole
      // post is stored as text in json. The timeline_cache_author_ts index splits each author's
      // posts by private and orders each group by ts.
      driver.execute(null, """
          |CREATE TABLE timeline_cache (
          |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    author TEXT NOT NULL,
          |    public_uuid TEXT NOT NULL,
          |    ts INTEGER NOT NULL,
          |    -- true = soukromá timeline (vyžaduje schválené sledování), false = veřejná
          |    private INTEGER NOT NULL DEFAULT 0,
          |    -- ChatMsg jako JSON, stejný formát jako v záloze
          |    json TEXT NOT NULL,
          |    PRIMARY KEY (pid, author, public_uuid)
          |)
          """.trimMargin(), 0)
      // One row per known node per profile, stored as json with its ts and an optional geohash.
      // The peer_ts index lets a profile's rows be scanned in ts order.
      driver.execute(null, """
          |CREATE TABLE peer (
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    node TEXT NOT NULL,
          |    ts INTEGER NOT NULL,
          |    geohash TEXT,
          |    json TEXT NOT NULL,
          |    PRIMARY KEY (pid, node)
          |)
          """.trimMargin(), 0)
      // Event log with its own AUTOINCREMENT id, so ids keep growing and are not reused after
      // deletes. pid is an ordinary column here, not part of the key. Processing starts with state
      // 0, attempts 0 and result null; processed_ts stays null until something sets it.
      driver.execute(null, """
          |CREATE TABLE event (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    -- 0 = příchozí, 1 = odchozí
          |    dir INTEGER NOT NULL,
          |    priority INTEGER NOT NULL,
          |    -- EventPriority.name — typ eventu
          |    type TEXT NOT NULL,
          |    -- protějšek (null = broadcast/lokální)
          |    peer TEXT,
          |    -- wire kind / druh akce
          |    kind TEXT NOT NULL,
          |    payload TEXT,
          |    ts INTEGER NOT NULL,
          |    attempts INTEGER NOT NULL DEFAULT 0,
          |    -- 0 = čeká, 1 = zpracovaný, 2 = selhal (EventState)
          |    state INTEGER NOT NULL DEFAULT 0,
          |    -- výsledek zpracování (text/JSON dle typu), null = zatím žádný
          |    result TEXT,
          |    -- kdy bylo zpracování dokončeno
          |    processed_ts INTEGER,
          |    -- globální id eventu (origin + náhodná část) — dedup při replikaci mezi peery;
          |    -- null = starý lokální řádek před replikací
          |    gid TEXT,
          |    -- nodeId autora eventu (replikace „tři nádobky", 1. 9.)
          |    origin TEXT
          |)
          """.trimMargin(), 0)
      // Generic store keyed by (pid, col, key): col groups entries and key names one entry within
      // the group. complete is an integer flag defaulting to 0, and updated_ts must be given on
      // every insert.
      driver.execute(null, """
          |CREATE TABLE content (
          |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    col TEXT NOT NULL,
          |    key TEXT NOT NULL,
          |    peer TEXT,
          |    data TEXT,
          |    complete INTEGER NOT NULL DEFAULT 0,
          |    updated_ts INTEGER NOT NULL,
          |    PRIMARY KEY (pid, col, key)
          |)
          """.trimMargin(), 0)
      // Created with no pid and the (peer, id) key, so a fresh database has the same set of tables
      // as one upgraded through step 1, where the earlier msg table is renamed to this name.
      driver.execute(null, """
          |CREATE TABLE msg_legacy_json (
          |    peer TEXT NOT NULL,
          |    id TEXT NOT NULL,
          |    ts INTEGER NOT NULL,
          |    json TEXT NOT NULL,
          |    PRIMARY KEY (peer, id)
          |)
          """.trimMargin(), 0)
      // Counterpart of msg_legacy_json for profiles: keyed by node alone, one JSON text per node.
      // It matches the table that step 1 renames from the earlier profile table.
      driver.execute(null, """
          |CREATE TABLE profile_legacy_json (
          |    node TEXT NOT NULL PRIMARY KEY,
          |    json TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // Has no pid, so tab settings are shared by every profile in the database. name is the key,
      // and hidden and ord default to 0.
      driver.execute(null, """
          |CREATE TABLE tab_pref (
          |    name TEXT NOT NULL PRIMARY KEY,
          |    hidden INTEGER NOT NULL DEFAULT 0,
          |    ord INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // One row per profile per day. CPU is kept as min, max, sum and sample count, so an average
      // is derived as cpu_sum / cpu_samples, for example 42.0 / 6 = 7.0; it cannot be formed while
      // cpu_samples is 0. cpu_min, cpu_max, battery_min and battery_max are nullable, so a day
      // with no samples can leave them unset instead of showing 0.
      driver.execute(null, """
          |CREATE TABLE resource_usage (
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    date TEXT NOT NULL,
          |    cpu_min REAL,
          |    cpu_max REAL,
          |    cpu_sum REAL NOT NULL DEFAULT 0.0,
          |    cpu_samples INTEGER NOT NULL DEFAULT 0,
          |    battery_min INTEGER,
          |    battery_max INTEGER,
          |    battery_drained INTEGER NOT NULL DEFAULT 0,
          |    rx_bytes INTEGER NOT NULL DEFAULT 0,
          |    tx_bytes INTEGER NOT NULL DEFAULT 0,
          |    foreground_ms INTEGER NOT NULL DEFAULT 0,
          |    background_ms INTEGER NOT NULL DEFAULT 0,
          |    notified_threshold_mb INTEGER NOT NULL DEFAULT 0,
          |    PRIMARY KEY (pid, date)
          |)
          """.trimMargin(), 0)
      // Breaks a day's traffic down by kind. There is one row per (pid, date, kind), so each kind
      // has a single running bytes total per day, starting from 0.
      driver.execute(null, """
          |CREATE TABLE resource_usage_kind (
          |    pid TEXT NOT NULL DEFAULT 'root',
          |    date TEXT NOT NULL,
          |    kind TEXT NOT NULL,
          |    bytes INTEGER NOT NULL DEFAULT 0,
          |    PRIMARY KEY (pid, date, kind)
          |)
          """.trimMargin(), 0)
      // Each msg index starts with (pid, peer), which serves lookups that fix one conversation of
      // one profile. msg_peer_ts then orders by ts, msg_peer_sort by sort_ts, and msg_peer_from
      // narrows to one from_node before ordering by ts.
      driver.execute(null, "CREATE INDEX msg_peer_ts ON msg(pid, peer, ts)", 0)
      driver.execute(null, "CREATE INDEX msg_peer_sort ON msg(pid, peer, sort_ts)", 0)
      driver.execute(null, "CREATE INDEX msg_peer_from ON msg(pid, peer, from_node, ts)",
          0)
      // Finds a profile's messages by album_id. album_id is nullable, so messages without an album
      // sit in the index under NULL.
      driver.execute(null, "CREATE INDEX msg_album ON msg(pid, album_id)", 0)
      driver.execute(null,
          "CREATE INDEX timeline_cache_author_ts ON timeline_cache(pid, author, private, ts)",
          0)
      driver.execute(null, "CREATE INDEX peer_ts ON peer(pid, ts)", 0)
      // This column order lets a query that fixes pid, dir and state read the matching events
      // already sorted by priority, then id.
      driver.execute(null,
          "CREATE INDEX event_dir_state_priority ON event(pid, dir, state, priority, id)",
          0)
      // UNIQUE on a nullable column: SQLite treats NULLs as distinct, so any number of events may
      // lack a gid, but inserting a non-null gid that is already present is rejected.
      driver.execute(null, "CREATE UNIQUE INDEX event_gid ON event(gid)", 0)
      // Indexes ts alone, without pid, so it spans the events of all profiles.
      driver.execute(null, "CREATE INDEX event_ts ON event(ts)", 0)
      driver.execute(null,
          "CREATE INDEX resource_usage_kind_day ON resource_usage_kind(pid, date)", 0)
      // QueryResult.Unit is an already completed result, matching the synchronous
      // QueryResult.Value<Unit> type this schema declares.
      return QueryResult.Unit
    }

    // Applies every schema step whose version lies in [oldVersion, newVersion).
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.Value<Unit> {
      // Each block tests oldVersion <= N && newVersion > N, so block N runs exactly when the move
      // crosses from N to N+1. For example, oldVersion 20 and newVersion 25 run blocks 20, 21, 22,
      // 23 and 24 in source order, and equal versions run none. Later blocks rely on earlier ones,
      // so source order is application order. This first block moves msg and profile aside under
      // legacy names, keeps their rows, and builds relational tables without pid.
      if (oldVersion <= 1 && newVersion > 1) {
        // Index names are unique across an SQLite database, and a renamed table keeps its indexes.
        // The old msg_peer_ts therefore has to be dropped before the new msg table can create an
        // index with the same name below.
        driver.execute(null, "DROP INDEX IF EXISTS msg_peer_ts", 0)
        // RENAME keeps the old rows under the legacy name instead of deleting them, and frees the
        // msg and profile names for the new tables.
        driver.execute(null, "ALTER TABLE msg RENAME TO msg_legacy_json", 0)
        driver.execute(null, "ALTER TABLE profile RENAME TO profile_legacy_json", 0)
        // Messages are keyed by (peer, id) at this point. pid is added in step 16, and id becomes
        // public_uuid in step 17.
        driver.execute(null, """
            |CREATE TABLE msg (
            |    peer TEXT NOT NULL,
            |    id TEXT NOT NULL,
            |    ts INTEGER NOT NULL,
            |    from_node TEXT NOT NULL,
            |    text TEXT,
            |    kind TEXT,
            |    sig TEXT,
            |    alert INTEGER NOT NULL DEFAULT 0,
            |    grp TEXT,
            |    image_id TEXT,
            |    video_id TEXT,
            |    album_id TEXT,
            |    PRIMARY KEY (peer, id)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "CREATE INDEX msg_peer_ts ON msg(peer, ts)", 0)
        // media, album and album_item have owner in their keys from the start; step 16 later puts
        // pid in front.
        driver.execute(null, """
            |CREATE TABLE media (
            |    owner TEXT NOT NULL,
            |    id TEXT NOT NULL,
            |    kind TEXT NOT NULL,
            |    mime TEXT NOT NULL,
            |    erotic INTEGER NOT NULL DEFAULT 0,
            |    thumbs INTEGER NOT NULL DEFAULT 0,
            |    PRIMARY KEY (owner, id)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE album (
            |    owner TEXT NOT NULL,
            |    id TEXT NOT NULL,
            |    name TEXT NOT NULL,
            |    hide_after_seen INTEGER NOT NULL DEFAULT 0,
            |    public INTEGER NOT NULL DEFAULT 0,
            |    erotic INTEGER NOT NULL DEFAULT 0,
            |    ts INTEGER NOT NULL,
            |    PRIMARY KEY (owner, id)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE album_item (
            |    owner TEXT NOT NULL,
            |    album_id TEXT NOT NULL,
            |    media_id TEXT NOT NULL,
            |    ord INTEGER NOT NULL,
            |    PRIMARY KEY (owner, album_id, media_id)
            |)
            """.trimMargin(), 0)
        // Here node is the only key column. Step 16 rebuilds this table with (pid, node), and
        // steps 4, 18 and 24 add business, deleted and demo.
        driver.execute(null, """
            |CREATE TABLE profile (
            |    node TEXT NOT NULL PRIMARY KEY,
            |    display_name TEXT NOT NULL,
            |    bio TEXT NOT NULL DEFAULT '',
            |    age INTEGER,
            |    height_cm INTEGER,
            |    weight_kg INTEGER,
            |    prefs TEXT,
            |    looking_for TEXT,
            |    vip INTEGER NOT NULL DEFAULT 0,
            |    plat TEXT,
            |    form TEXT,
            |    web3 INTEGER NOT NULL DEFAULT 0,
            |    hearts INTEGER NOT NULL DEFAULT 0,
            |    tip_open INTEGER NOT NULL DEFAULT 0,
            |    socials TEXT,
            |    lang TEXT,
            |    stars INTEGER,
            |    hearts_given_known INTEGER NOT NULL DEFAULT 0,
            |    active_id TEXT,
            |    active_since INTEGER NOT NULL DEFAULT 0,
            |    pub_key TEXT,
            |    node_sig TEXT,
            |    role_cert TEXT
            |)
            """.trimMargin(), 0)
        // profile_item, profile_heart and profile_link refer to profile by node and use ord for
        // ordering; step 16 rebuilds all three with pid.
        driver.execute(null, """
            |CREATE TABLE profile_item (
            |    node TEXT NOT NULL,
            |    media_id TEXT NOT NULL,
            |    ord INTEGER NOT NULL,
            |    PRIMARY KEY (node, media_id)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE profile_heart (
            |    node TEXT NOT NULL,
            |    target TEXT NOT NULL,
            |    ord INTEGER NOT NULL,
            |    PRIMARY KEY (node, target)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE profile_link (
            |    node TEXT NOT NULL,
            |    linked TEXT NOT NULL,
            |    ord INTEGER NOT NULL,
            |    PRIMARY KEY (node, linked)
            |)
            """.trimMargin(), 0)
      }
      // Steps 2, 3, 4, 9, 10 and 11 each add one nullable text column. SQLite allows ADD COLUMN
      // without a default for a nullable column, and existing rows read NULL in it.
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(null, "ALTER TABLE msg ADD COLUMN mention TEXT", 0)
      }
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(null, "ALTER TABLE msg ADD COLUMN taxi TEXT", 0)
      }
      if (oldVersion <= 4 && newVersion > 4) {
        driver.execute(null, "ALTER TABLE profile ADD COLUMN business TEXT", 0)
      }
      if (oldVersion <= 5 && newVersion > 5) {
        // IF NOT EXISTS turns this statement into a no-op on a database that already has
        // msg_peer_from, instead of throwing partway through the upgrade.
        driver.execute(null, "CREATE INDEX IF NOT EXISTS msg_peer_from ON msg(peer, from_node, ts)",
            0)
      }
      if (oldVersion <= 6 && newVersion > 6) {
        // IF NOT EXISTS on both the table and its index lets this step pass on a database that
        // already contains timeline_cache. The key here is (author, id); step 16 puts pid in front
        // and step 17 renames id to public_uuid.
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS timeline_cache (
            |    author TEXT NOT NULL,
            |    id TEXT NOT NULL,
            |    ts INTEGER NOT NULL,
            |    private INTEGER NOT NULL DEFAULT 0,
            |    json TEXT NOT NULL,
            |    PRIMARY KEY (author, id)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "CREATE INDEX IF NOT EXISTS timeline_cache_author_ts ON timeline_cache(author, private, ts)",
            0)
      }
      if (oldVersion <= 7 && newVersion > 7) {
        // Indexed on album_id alone; step 16 recreates this index as (pid, album_id).
        driver.execute(null, "CREATE INDEX IF NOT EXISTS msg_album ON msg(album_id)", 0)
      }
      if (oldVersion <= 8 && newVersion > 8) {
        // Deletes only the rows stored under these literal peer or owner values and leaves every
        // other row. msg and convo are filtered by peer; media, album and album_item are filtered
        // by owner. The removed rows are not copied anywhere first.
        driver.execute(null, "DELETE FROM msg WHERE peer = 'timeline_cache'", 0)
        driver.execute(null, "DELETE FROM media WHERE owner = 'chat_timeline_cache'", 0)
        driver.execute(null, "DELETE FROM album WHERE owner = 'chat_timeline_cache'", 0)
        driver.execute(null, "DELETE FROM album_item WHERE owner = 'chat_timeline_cache'", 0)
        driver.execute(null, "DELETE FROM convo WHERE peer = 'timeline_cache'", 0)
      }
      if (oldVersion <= 9 && newVersion > 9) {
        driver.execute(null, "ALTER TABLE msg ADD COLUMN order_json TEXT", 0)
      }
      if (oldVersion <= 10 && newVersion > 10) {
        driver.execute(null, "ALTER TABLE msg ADD COLUMN job_json TEXT", 0)
      }
      if (oldVersion <= 11 && newVersion > 11) {
        driver.execute(null, "ALTER TABLE msg ADD COLUMN worker_json TEXT", 0)
      }
      if (oldVersion <= 12 && newVersion > 12) {
        // Creates peer and event in their first form, without pid. Step 16 later adds pid to both:
        // by rebuild for peer and by ADD COLUMN for event.
        driver.execute(null, """
            |CREATE TABLE peer (
            |    node TEXT NOT NULL PRIMARY KEY,
            |    ts INTEGER NOT NULL,
            |    geohash TEXT,
            |    json TEXT NOT NULL
            |)
            """.trimMargin(), 0)
        // peer_ts starts as (ts) and becomes (pid, ts) in step 16.
        driver.execute(null, "CREATE INDEX peer_ts ON peer(ts)", 0)
        driver.execute(null, """
            |CREATE TABLE event (
            |    id INTEGER PRIMARY KEY AUTOINCREMENT,
            |    dir INTEGER NOT NULL,
            |    priority INTEGER NOT NULL,
            |    type TEXT NOT NULL,
            |    peer TEXT,
            |    kind TEXT NOT NULL,
            |    payload TEXT,
            |    ts INTEGER NOT NULL,
            |    attempts INTEGER NOT NULL DEFAULT 0,
            |    state INTEGER NOT NULL DEFAULT 0,
            |    result TEXT,
            |    processed_ts INTEGER,
            |    gid TEXT,
            |    origin TEXT
            |)
            """.trimMargin(), 0)
        // This index starts without pid; step 16 drops it and recreates it with pid in front.
        driver.execute(null, "CREATE INDEX event_dir_state_priority ON event(dir, state, priority, id)",
            0)
        driver.execute(null, "CREATE UNIQUE INDEX event_gid ON event(gid)", 0)
        driver.execute(null, "CREATE INDEX event_ts ON event(ts)", 0)
      }
      if (oldVersion <= 13 && newVersion > 13) {
        // content starts with the key (col, key); step 16 rebuilds it with pid in front.
        driver.execute(null, """
            |CREATE TABLE content (
            |    col TEXT NOT NULL,
            |    key TEXT NOT NULL,
            |    peer TEXT,
            |    data TEXT,
            |    complete INTEGER NOT NULL DEFAULT 0,
            |    updated_ts INTEGER NOT NULL,
            |    PRIMARY KEY (col, key)
            |)
            """.trimMargin(), 0)
      }
      if (oldVersion <= 14 && newVersion > 14) {
        // In SQLite, ADD COLUMN with NOT NULL needs a non-null default. That is why steps 14, 15,
        // 18, 19, 20, 22 and 24 all add DEFAULT 0. Every existing row takes 0, which here means
        // not deleted.
        driver.execute(null, "ALTER TABLE msg ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0",
            0)
      }
      if (oldVersion <= 15 && newVersion > 15) {
        driver.execute(null, "ALTER TABLE msg ADD COLUMN biz INTEGER NOT NULL DEFAULT 0", 0)
      }
      if (oldVersion <= 16 && newVersion > 16) {
        // SQLite cannot change a table's primary key in place, so each table that gains pid in its
        // key is rebuilt the same way. Create name_v17 with the new shape, copy every row with the
        // literal 'root' as pid, drop the old table, rename the copy, and recreate its indexes.
        // The copy must come before the drop or the data is lost, and the drop must come before
        // the rename so the name is free.
        driver.execute(null, """
            |CREATE TABLE msg_v17 (
            |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    peer TEXT NOT NULL,
            |    id TEXT NOT NULL,
            |    ts INTEGER NOT NULL,
            |    from_node TEXT NOT NULL,
            |    text TEXT,
            |    kind TEXT,
            |    sig TEXT,
            |    alert INTEGER NOT NULL DEFAULT 0,
            |    -- ChatMsg.group; `group` je v SQL klíčové slovo
            |    grp TEXT,
            |    -- ChatMsg.mention — adresát z kroužků skupinového chatu (21. 8.)
            |    mention TEXT,
            |    -- ChatMsg.taxi — poptávka taxi jako JSON TaxiRide (25. 8.)
            |    taxi TEXT,
            |    image_id TEXT,
            |    video_id TEXT,
            |    album_id TEXT,
            |    -- ChatMsg.order — objednávka z košíku jako JSON OrderPayload (30. 8., migrace 9.sqm)
            |    order_json TEXT,
            |    -- ChatMsg.job — inzerát práce jako JSON JobPost (31. 8., migrace 10.sqm)
            |    job_json TEXT,
            |    -- ChatMsg.worker — karta zaměstnance jako JSON WorkerCard (31. 8., migrace 11.sqm)
            |    worker_json TEXT,
            |    -- soft delete (diktát 1. 9., dopsáno 2. 9.): mazání zpráv NIKDY neodstraňuje řádek,
            |    -- jen zvedne příznak; UI smazané filtruje, dedup/sync je dál vidí (jinak by je
            |    -- gossip redelivery vracel jako zombie). Migrace 14.sqm.
            |    deleted INTEGER NOT NULL DEFAULT 0,
            |    -- ChatMsg.business — firemní konverzace (klíč peer + "#biz"; 7. 9., migrace 15.sqm)
            |    biz INTEGER NOT NULL DEFAULT 0,
            |    PRIMARY KEY (pid, peer, id)
            |)
            """.trimMargin(), 0)
        // Each value in the SELECT list fills the INSERT column at the same position, so the two
        // lists must stay aligned. Every existing message lands under pid 'root'.
        driver.execute(null,
            "INSERT INTO msg_v17 (pid, peer, id, ts, from_node, text, kind, sig, alert, grp, mention, taxi, image_id, video_id, album_id, order_json, job_json, worker_json, deleted, biz) SELECT 'root', peer, id, ts, from_node, text, kind, sig, alert, grp, mention, taxi, image_id, video_id, album_id, order_json, job_json, worker_json, deleted, biz FROM msg",
            0)
        // Dropping msg also drops its indexes msg_peer_ts, msg_peer_from and msg_album, which is
        // why the same names can be created again on the renamed table right after.
        driver.execute(null, "DROP TABLE msg", 0)
        driver.execute(null, "ALTER TABLE msg_v17 RENAME TO msg", 0)
        driver.execute(null, "CREATE INDEX msg_peer_ts ON msg(pid, peer, ts)", 0)
        driver.execute(null, "CREATE INDEX msg_peer_from ON msg(pid, peer, from_node, ts)", 0)
        driver.execute(null, "CREATE INDEX msg_album ON msg(pid, album_id)", 0)
        driver.execute(null, """
            |CREATE TABLE media_v17 (
            |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    owner TEXT NOT NULL,
            |    id TEXT NOT NULL,
            |    -- 'photo' | 'video'
            |    kind TEXT NOT NULL,
            |    mime TEXT NOT NULL,
            |    erotic INTEGER NOT NULL DEFAULT 0,
            |    thumbs INTEGER NOT NULL DEFAULT 0,
            |    PRIMARY KEY (pid, owner, id)
            |)
            """.trimMargin(), 0)
        // Same copy pattern as msg: all existing media rows move under pid 'root'. media has no
        // indexes, so nothing is recreated.
        driver.execute(null, "INSERT INTO media_v17 (pid, owner, id, kind, mime, erotic, thumbs) SELECT 'root', owner, id, kind, mime, erotic, thumbs FROM media",
            0)
        driver.execute(null, "DROP TABLE media", 0)
        driver.execute(null, "ALTER TABLE media_v17 RENAME TO media", 0)
        driver.execute(null, """
            |CREATE TABLE album_v17 (
            |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    owner TEXT NOT NULL,
            |    id TEXT NOT NULL,
            |    name TEXT NOT NULL,
            |    hide_after_seen INTEGER NOT NULL DEFAULT 0,
            |    public INTEGER NOT NULL DEFAULT 0,
            |    erotic INTEGER NOT NULL DEFAULT 0,
            |    ts INTEGER NOT NULL,
            |    PRIMARY KEY (pid, owner, id)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO album_v17 (pid, owner, id, name, hide_after_seen, public, erotic, ts) SELECT 'root', owner, id, name, hide_after_seen, public, erotic, ts FROM album",
            0)
        driver.execute(null, "DROP TABLE album", 0)
        driver.execute(null, "ALTER TABLE album_v17 RENAME TO album", 0)
        driver.execute(null, """
            |CREATE TABLE album_item_v17 (
            |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    owner TEXT NOT NULL,
            |    album_id TEXT NOT NULL,
            |    media_id TEXT NOT NULL,
            |    ord INTEGER NOT NULL,
            |    PRIMARY KEY (pid, owner, album_id, media_id)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO album_item_v17 (pid, owner, album_id, media_id, ord) SELECT 'root', owner, album_id, media_id, ord FROM album_item",
            0)
        driver.execute(null, "DROP TABLE album_item", 0)
        driver.execute(null, "ALTER TABLE album_item_v17 RENAME TO album_item", 0)
        driver.execute(null, """
            |CREATE TABLE profile_v17 (
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    node TEXT NOT NULL,
            |    display_name TEXT NOT NULL,
            |    bio TEXT NOT NULL DEFAULT '',
            |    age INTEGER,
            |    height_cm INTEGER,
            |    weight_kg INTEGER,
            |    prefs TEXT,
            |    looking_for TEXT,
            |    vip INTEGER NOT NULL DEFAULT 0,
            |    plat TEXT,
            |    form TEXT,
            |    web3 INTEGER NOT NULL DEFAULT 0,
            |    hearts INTEGER NOT NULL DEFAULT 0,
            |    tip_open INTEGER NOT NULL DEFAULT 0,
            |    socials TEXT,
            |    lang TEXT,
            |    stars INTEGER,
            |    -- Profile.heartsGiven umí být null (starý klient) i prázdný seznam (odvolal všechna)
            |    -- a rozdíl je nositelem informace — proto příznak, ne počet řádků v profile_heart.
            |    hearts_given_known INTEGER NOT NULL DEFAULT 0,
            |    active_id TEXT,
            |    active_since INTEGER NOT NULL DEFAULT 0,
            |    pub_key TEXT,
            |    node_sig TEXT,
            |    role_cert TEXT,
            |    -- údaje podniku (BusinessInfo jako JSON), null = není podnik (26. 8.)
            |    business TEXT,
            |    PRIMARY KEY (pid, node)
            |)
            """.trimMargin(), 0)
        // Copies every profile column that exists at this point. deleted and demo are not listed
        // because steps 18 and 24 add them later.
        driver.execute(null, "INSERT INTO profile_v17 (pid, node, display_name, bio, age, height_cm, weight_kg, prefs, looking_for, vip, plat, form, web3, hearts, tip_open, socials, lang, stars, hearts_given_known, active_id, active_since, pub_key, node_sig, role_cert, business) SELECT 'root', node, display_name, bio, age, height_cm, weight_kg, prefs, looking_for, vip, plat, form, web3, hearts, tip_open, socials, lang, stars, hearts_given_known, active_id, active_since, pub_key, node_sig, role_cert, business FROM profile",
            0)
        driver.execute(null, "DROP TABLE profile", 0)
        driver.execute(null, "ALTER TABLE profile_v17 RENAME TO profile", 0)
        driver.execute(null, """
            |CREATE TABLE profile_item_v17 (
            |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    node TEXT NOT NULL,
            |    media_id TEXT NOT NULL,
            |    ord INTEGER NOT NULL,
            |    PRIMARY KEY (pid, node, media_id)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO profile_item_v17 (pid, node, media_id, ord) SELECT 'root', node, media_id, ord FROM profile_item",
            0)
        driver.execute(null, "DROP TABLE profile_item", 0)
        driver.execute(null, "ALTER TABLE profile_item_v17 RENAME TO profile_item", 0)
        driver.execute(null, """
            |CREATE TABLE profile_heart_v17 (
            |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    node TEXT NOT NULL,
            |    target TEXT NOT NULL,
            |    ord INTEGER NOT NULL,
            |    PRIMARY KEY (pid, node, target)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO profile_heart_v17 (pid, node, target, ord) SELECT 'root', node, target, ord FROM profile_heart",
            0)
        driver.execute(null, "DROP TABLE profile_heart", 0)
        driver.execute(null, "ALTER TABLE profile_heart_v17 RENAME TO profile_heart", 0)
        driver.execute(null, """
            |CREATE TABLE profile_link_v17 (
            |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    node TEXT NOT NULL,
            |    linked TEXT NOT NULL,
            |    ord INTEGER NOT NULL,
            |    PRIMARY KEY (pid, node, linked)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO profile_link_v17 (pid, node, linked, ord) SELECT 'root', node, linked, ord FROM profile_link",
            0)
        driver.execute(null, "DROP TABLE profile_link", 0)
        driver.execute(null, "ALTER TABLE profile_link_v17 RENAME TO profile_link", 0)
        driver.execute(null, """
            |CREATE TABLE kv_v17 (
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    k TEXT NOT NULL,
            |    v TEXT NOT NULL,
            |    PRIMARY KEY (pid, k)
            |)
            """.trimMargin(), 0)
        // kv, fav, ban and convo follow the same rebuild, so every existing setting, favourite,
        // ban and convo peer ends up owned by pid 'root'.
        driver.execute(null, "INSERT INTO kv_v17 (pid, k, v) SELECT 'root', k, v FROM kv",
            0)
        driver.execute(null, "DROP TABLE kv", 0)
        driver.execute(null, "ALTER TABLE kv_v17 RENAME TO kv", 0)
        driver.execute(null, """
            |CREATE TABLE fav_v17 (pid TEXT NOT NULL DEFAULT 'root', node TEXT NOT NULL, PRIMARY KEY (pid, node))
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO fav_v17 (pid, node) SELECT 'root', node FROM fav",
            0)
        driver.execute(null, "DROP TABLE fav", 0)
        driver.execute(null, "ALTER TABLE fav_v17 RENAME TO fav", 0)
        driver.execute(null, """
            |CREATE TABLE ban_v17 (pid TEXT NOT NULL DEFAULT 'root', node TEXT NOT NULL, PRIMARY KEY (pid, node))
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO ban_v17 (pid, node) SELECT 'root', node FROM ban",
            0)
        driver.execute(null, "DROP TABLE ban", 0)
        driver.execute(null, "ALTER TABLE ban_v17 RENAME TO ban", 0)
        driver.execute(null, """
            |CREATE TABLE convo_v17 (pid TEXT NOT NULL DEFAULT 'root', peer TEXT NOT NULL, PRIMARY KEY (pid, peer))
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO convo_v17 (pid, peer) SELECT 'root', peer FROM convo",
            0)
        driver.execute(null, "DROP TABLE convo", 0)
        driver.execute(null, "ALTER TABLE convo_v17 RENAME TO convo", 0)
        driver.execute(null, """
            |CREATE TABLE timeline_cache_v17 (
            |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    author TEXT NOT NULL,
            |    id TEXT NOT NULL,
            |    ts INTEGER NOT NULL,
            |    -- true = soukromá timeline (vyžaduje schválené sledování), false = veřejná
            |    private INTEGER NOT NULL DEFAULT 0,
            |    -- ChatMsg jako JSON, stejný formát jako v záloze
            |    json TEXT NOT NULL,
            |    PRIMARY KEY (pid, author, id)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO timeline_cache_v17 (pid, author, id, ts, private, json) SELECT 'root', author, id, ts, private, json FROM timeline_cache",
            0)
        driver.execute(null, "DROP TABLE timeline_cache", 0)
        driver.execute(null, "ALTER TABLE timeline_cache_v17 RENAME TO timeline_cache", 0)
        // Recreated because dropping the old timeline_cache removed its index; step 17 drops and
        // recreates it once more.
        driver.execute(null, "CREATE INDEX timeline_cache_author_ts ON timeline_cache(pid, author, private, ts)",
            0)
        driver.execute(null, """
            |CREATE TABLE peer_v17 (
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    node TEXT NOT NULL,
            |    ts INTEGER NOT NULL,
            |    geohash TEXT,
            |    json TEXT NOT NULL,
            |    PRIMARY KEY (pid, node)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO peer_v17 (pid, node, ts, geohash, json) SELECT 'root', node, ts, geohash, json FROM peer",
            0)
        driver.execute(null, "DROP TABLE peer", 0)
        driver.execute(null, "ALTER TABLE peer_v17 RENAME TO peer", 0)
        // Recreated with pid in front, since the DROP above removed the earlier (ts) index.
        driver.execute(null, "CREATE INDEX peer_ts ON peer(pid, ts)", 0)
        driver.execute(null, """
            |CREATE TABLE content_v17 (
            |    -- profil, kterému řádek patří (7. 9.: jedna DB, tabulka profile_slot, pid všude)
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    col TEXT NOT NULL,
            |    key TEXT NOT NULL,
            |    peer TEXT,
            |    data TEXT,
            |    complete INTEGER NOT NULL DEFAULT 0,
            |    updated_ts INTEGER NOT NULL,
            |    PRIMARY KEY (pid, col, key)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "INSERT INTO content_v17 (pid, col, key, peer, data, complete, updated_ts) SELECT 'root', col, key, peer, data, complete, updated_ts FROM content",
            0)
        driver.execute(null, "DROP TABLE content", 0)
        driver.execute(null, "ALTER TABLE content_v17 RENAME TO content", 0)
        // event keeps its AUTOINCREMENT id as the key, so it needs no rebuild. ADD COLUMN with a
        // default gives pid 'root' to every existing event.
        driver.execute(null, "ALTER TABLE event ADD COLUMN pid TEXT NOT NULL DEFAULT 'root'",
            0)
        // The old index lacks pid. Dropping it first frees the name for the wider version, and IF
        // EXISTS keeps this statement from failing if the index is absent.
        driver.execute(null, "DROP INDEX IF EXISTS event_dir_state_priority", 0)
        driver.execute(null, "CREATE INDEX event_dir_state_priority ON event(pid, dir, state, priority, id)",
            0)
        // profile_slot is new here, so it is created directly with nothing to copy; step 19 later
        // adds its deleted column.
        driver.execute(null, """
            |CREATE TABLE profile_slot (
            |    pid TEXT NOT NULL PRIMARY KEY,
            |    name TEXT NOT NULL DEFAULT '',
            |    key TEXT NOT NULL DEFAULT '',
            |    created INTEGER NOT NULL DEFAULT 0,
            |    parked_at INTEGER NOT NULL DEFAULT 0,
            |    active INTEGER NOT NULL DEFAULT 0
            |)
            """.trimMargin(), 0)
        // INSERT … SELECT with no FROM yields exactly one row: the 'root' slot, marked active = 1.
        // Its name and key come from the profile row of node 'me' under pid 'root'. If that row or
        // value is missing, the subquery gives NULL and COALESCE turns it into '', which the NOT
        // NULL columns need.
        driver.execute(null, """
            |INSERT INTO profile_slot(pid, name, key, created, parked_at, active)
            |SELECT 'root', COALESCE((SELECT display_name FROM profile WHERE pid = 'root' AND node = 'me'), ''),
            |       COALESCE((SELECT pub_key FROM profile WHERE pid = 'root' AND node = 'me'), ''), 0, 0, 1
            """.trimMargin(), 0)
      }
      if (oldVersion <= 17 && newVersion > 17) {
        // Renames msg.id to public_uuid with the same create, copy, drop and rename sequence as
        // step 16, keeping pid and every other column unchanged.
        driver.execute(null, """
            |CREATE TABLE msg_v18 (
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    peer TEXT NOT NULL,
            |    public_uuid TEXT NOT NULL,
            |    ts INTEGER NOT NULL,
            |    from_node TEXT NOT NULL,
            |    text TEXT,
            |    kind TEXT,
            |    sig TEXT,
            |    alert INTEGER NOT NULL DEFAULT 0,
            |    grp TEXT,
            |    mention TEXT,
            |    taxi TEXT,
            |    image_id TEXT,
            |    video_id TEXT,
            |    album_id TEXT,
            |    order_json TEXT,
            |    job_json TEXT,
            |    worker_json TEXT,
            |    deleted INTEGER NOT NULL DEFAULT 0,
            |    biz INTEGER NOT NULL DEFAULT 0,
            |    PRIMARY KEY (pid, peer, public_uuid)
            |)
            """.trimMargin(), 0)
        // The SELECT reads id and writes it into public_uuid by position, so existing message keys
        // keep their values under the new name.
        driver.execute(null, """
            |INSERT INTO msg_v18 (pid, peer, public_uuid, ts, from_node, text, kind, sig, alert, grp, mention, taxi, image_id, video_id, album_id, order_json, job_json, worker_json, deleted, biz)
            |SELECT pid, peer, id, ts, from_node, text, kind, sig, alert, grp, mention, taxi, image_id, video_id, album_id, order_json, job_json, worker_json, deleted, biz FROM msg
            """.trimMargin(), 0)
        // Dropping msg removes the three indexes created in step 16, so they are recreated on the
        // new table straight after the rename.
        driver.execute(null, "DROP TABLE msg", 0)
        driver.execute(null, "ALTER TABLE msg_v18 RENAME TO msg", 0)
        driver.execute(null, "CREATE INDEX msg_peer_ts ON msg(pid, peer, ts)", 0)
        driver.execute(null, "CREATE INDEX msg_peer_from ON msg(pid, peer, from_node, ts)", 0)
        driver.execute(null, "CREATE INDEX msg_album ON msg(pid, album_id)", 0)
        // timeline_cache gets the same id-to-public_uuid rename, so both msg and timeline_cache
        // key entries by public_uuid from this version on.
        driver.execute(null, """
            |CREATE TABLE timeline_cache_v18 (
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    author TEXT NOT NULL,
            |    public_uuid TEXT NOT NULL,
            |    ts INTEGER NOT NULL,
            |    private INTEGER NOT NULL DEFAULT 0,
            |    json TEXT NOT NULL,
            |    PRIMARY KEY (pid, author, public_uuid)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |INSERT INTO timeline_cache_v18 (pid, author, public_uuid, ts, private, json)
            |SELECT pid, author, id, ts, private, json FROM timeline_cache
            """.trimMargin(), 0)
        driver.execute(null, "DROP TABLE timeline_cache", 0)
        driver.execute(null, "ALTER TABLE timeline_cache_v18 RENAME TO timeline_cache", 0)
        driver.execute(null, "CREATE INDEX timeline_cache_author_ts ON timeline_cache(pid, author, private, ts)",
            0)
      }
      if (oldVersion <= 18 && newVersion > 18) {
        driver.execute(null, "ALTER TABLE profile ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0",
            0)
      }
      if (oldVersion <= 19 && newVersion > 19) {
        driver.execute(null, "ALTER TABLE profile_slot ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0",
            0)
      }
      if (oldVersion <= 20 && newVersion > 20) {
        // local_ts starts at 0 for all rows and is then copied from ts, so existing messages carry
        // their ts value instead of 0.
        driver.execute(null, "ALTER TABLE msg ADD COLUMN local_ts INTEGER NOT NULL DEFAULT 0",
            0)
        driver.execute(null, "UPDATE msg SET local_ts = ts", 0)
      }
      if (oldVersion <= 21 && newVersion > 21) {
        // No later step adds a pid to tab_pref, which matches create(), so its rows are shared by
        // all profiles.
        driver.execute(null, """
            |CREATE TABLE tab_pref (
            |    name TEXT NOT NULL PRIMARY KEY,
            |    hidden INTEGER NOT NULL DEFAULT 0,
            |    ord INTEGER NOT NULL DEFAULT 0
            |)
            """.trimMargin(), 0)
      }
      if (oldVersion <= 22 && newVersion > 22) {
        driver.execute(null, "ALTER TABLE msg ADD COLUMN sort_ts INTEGER NOT NULL DEFAULT 0",
            0)
        // Existing messages take local_ts when it is positive and ts otherwise. For example,
        // local_ts 1500 with ts 1200 gives sort_ts 1500, and local_ts 0 with ts 1200 gives 1200.
        // The msg_peer_sort index is built after this fill.
        driver.execute(null, "UPDATE msg SET sort_ts = CASE WHEN local_ts > 0 THEN local_ts ELSE ts END",
            0)
        driver.execute(null, "CREATE INDEX msg_peer_sort ON msg(pid, peer, sort_ts)", 0)
      }
      if (oldVersion <= 23 && newVersion > 23) {
        // Creates both usage tables in their final form, with the same columns create() issues,
        // and adds the per-day index on resource_usage_kind in the same step.
        driver.execute(null, """
            |CREATE TABLE resource_usage (
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    -- den ve tvaru, v jakém ho appka počítá (YYYY-MM-DD)
            |    date TEXT NOT NULL,
            |    cpu_min REAL,
            |    cpu_max REAL,
            |    -- součet a počet vzorků, ne průměr: průměr se dopočítá a nekazí se zaokrouhlováním
            |    cpu_sum REAL NOT NULL DEFAULT 0.0,
            |    cpu_samples INTEGER NOT NULL DEFAULT 0,
            |    battery_min INTEGER,
            |    battery_max INTEGER,
            |    -- součet jen POKLESŮ mezi vzorky (nabíjení se nezapočítává)
            |    battery_drained INTEGER NOT NULL DEFAULT 0,
            |    rx_bytes INTEGER NOT NULL DEFAULT 0,
            |    tx_bytes INTEGER NOT NULL DEFAULT 0,
            |    foreground_ms INTEGER NOT NULL DEFAULT 0,
            |    background_ms INTEGER NOT NULL DEFAULT 0,
            |    -- poslední 100MB práh, o kterém se toho dne upozornilo (0 = nikdy)
            |    notified_threshold_mb INTEGER NOT NULL DEFAULT 0,
            |    PRIMARY KEY (pid, date)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE resource_usage_kind (
            |    pid TEXT NOT NULL DEFAULT 'root',
            |    date TEXT NOT NULL,
            |    -- ChatMsg.kind, nebo 'text' pro běžnou zprávu bez druhu
            |    kind TEXT NOT NULL,
            |    -- rx+tx dohromady za ten druh a den
            |    bytes INTEGER NOT NULL DEFAULT 0,
            |    PRIMARY KEY (pid, date, kind)
            |)
            """.trimMargin(), 0)
        driver.execute(null, "CREATE INDEX resource_usage_kind_day ON resource_usage_kind(pid, date)",
            0)
      }
      if (oldVersion <= 24 && newVersion > 24) {
        // Every existing profile gets demo = 0. This is the last step; it brings a database to
        // version 25.
        driver.execute(null, "ALTER TABLE profile ADD COLUMN demo INTEGER NOT NULL DEFAULT 0",
            0)
      }
      return QueryResult.Unit
    }

    // Called for an existing database whose stored version is below the schema version. The schema
    // changes themselves are delegated to migrateInternal, and the callbacks run in between.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // The filter keeps callbacks whose afterVersion lies in [oldVersion, newVersion), and
      // sortedBy runs them in ascending order whatever order they were passed in. Example:
      // oldVersion 20, newVersion 25, callbacks at 18 and 22. The one at 18 is dropped,
      // migrateInternal(20, 23) runs steps 20 to 22, the callback at 22 runs, then
      // migrateInternal(23, 25) runs steps 23 and 24. Two callbacks at the same afterVersion v
      // both run, because the second call migrateInternal(v+1, v+1) applies no step.
      var lastVersion = oldVersion
      // Migrate up to each callback's version, run the callback, then continue from there.
      callbacks
          .filter { callback -> oldVersion <= callback.afterVersion && callback.afterVersion < newVersion
              }
          .sortedBy { callback -> callback.afterVersion }
          .forEach { callback ->
        migrateInternal(driver, lastVersion, callback.afterVersion + 1)
        // The callback sees the database right after step afterVersion and before any later step,
        // so it works on the schema as it stands at afterVersion + 1.
        callback.block(driver)
        lastVersion = callback.afterVersion + 1
      }
      // Runs the steps left after the last callback, or all of them when no callback applied. When
      // the last callback sits at newVersion - 1, nothing is left and this is skipped.
      if (lastVersion < newVersion) {
        migrateInternal(driver, lastVersion, newVersion)
      }
      return QueryResult.Unit
    }
  }
}

/**
 * Exposes the nested Schema object to the rest of the module; the getter returns that same object
 * on every call.
 */
internal val KClass<EvritroDb>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = EvritroDbImpl.Schema

/**
 * Each call builds a new EvritroDbImpl over the given driver.
 */
internal fun KClass<EvritroDb>.newInstance(driver: SqlDriver): EvritroDb =
    EvritroDbImpl(driver)
