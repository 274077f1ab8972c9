package evritro.shared.generated.resources

import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@Suppress(
    "DEPRECATION_ERROR",
    "OPT_IN_USAGE_ERROR",
    "UnusedReceiverParameter",
)
/**
 * Paths are relative to this module's directory. For example, readBytes("drawable/app_icon.png")
 * reads "composeResources/evritro.shared.generated.resources/drawable/app_icon.png".
 */
internal object Res {
  /**
   * Reads the bytes of a file under this module's compose resources directory.
   */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/evritro.shared.generated.resources/${path}")

  /**
   * Returns the URI of a file under this module's compose resources directory.
   */
  public fun getUri(path: String): String = getResourceUri("composeResources/evritro.shared.generated.resources/${path}")

  /**
   * These empty objects act only as receivers for extension properties such as
   * Res.drawable.app_icon.
   */
  internal object drawable

  internal object string

  internal object array

  internal object plurals

  internal object font
}
