/*
 * Maps one profileFor result row to a Profile, using the same 27 positions as AllProfilesMapper.
 * The vararg invoke validates the count and casts each value by index, then delegates to the typed
 * invoke. The typed invoke builds the Profile in the same order. The object has no state.
 */
package org.quaveto.evritro.db

import kotlin.jvm.functions.FunctionN

// Builds a Profile from the 27 columns of a profileFor row.
internal object ProfileForMapper : FunctionN<Profile> {
  /**
   * Must stay equal to the parameter count of the typed invoke.
   */
  override val arity: Int
    get() = 27

  /**
   * A column added to or moved in the row needs matching changes here, in the casts below and in
   * the Profile constructor order.
   */
  public operator fun invoke(
    pid_: String,
    node_: String,
    display_name: String,
    bio: String,
    age: Long?,
    height_cm: Long?,
    weight_kg: Long?,
    prefs: String?,
    looking_for: String?,
    vip: Long,
    plat: String?,
    form: String?,
    web3: Long,
    hearts: Long,
    tip_open: Long,
    demo: Long,
    socials: String?,
    lang: String?,
    stars: Long?,
    hearts_given_known: Long,
    active_id: String?,
    active_since: Long,
    pub_key: String?,
    node_sig: String?,
    role_cert: String?,
    business: String?,
    deleted: Long,
  ): Profile = Profile(pid_, node_, display_name, bio, age, height_cm, weight_kg,
      prefs, looking_for, vip, plat, form, web3, hearts, tip_open, demo, socials,
      lang, stars, hearts_given_known, active_id, active_since, pub_key, node_sig,
      role_cert, business, deleted)

  override operator fun invoke(vararg args: Any?): Profile {
    // Rejects wrong-sized input before any cast runs.
    if (args.size != 27) {
      throw IllegalArgumentException("Expected 27 arguments")
    }
    // Values are cast by index, so the row order must match exactly. Only the non-null integer
    // slots widen any Number to Long.
    return invoke(args[0] as String, args[1] as String, args[2] as String,
        args[3] as String, args[4] as Long?, args[5] as Long?, args[6] as Long?,
        args[7] as String?, args[8] as String?, (args[9] as Number).toLong(),
        args[10] as String?, args[11] as String?, (args[12] as Number).toLong(),
        (args[13] as Number).toLong(), (args[14] as Number).toLong(),
        (args[15] as Number).toLong(), args[16] as String?, args[17] as String?,
        args[18] as Long?, (args[19] as Number).toLong(), args[20] as String?,
        (args[21] as Number).toLong(), args[22] as String?, args[23] as String?,
        args[24] as String?, args[25] as String?, (args[26] as Number).toLong())
  }
}
