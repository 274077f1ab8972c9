/*
 * Declares the app_label font as a lazy property on Res.font that points at font/app_label.ttf. A
 * collector then stores it in a caller's map under the key "app_label", replacing any existing
 * entry with that key.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package evritro.shared.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/evritro.shared.generated.resources/"

@delegate:ResourceContentHash(1263214498)
internal val Res.font.app_label: FontResource by lazy {
      FontResource("font:app_label",
          setOf(
            ResourceItem(setOf(),
              "${MD}font/app_label.ttf", -1, -1),
          )
      )
    }

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("app_label", Res.font.app_label)
}
