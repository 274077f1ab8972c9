/*
 * Declares three drawable resources as lazy extension properties on Res.drawable, each with an id
 * prefixed "drawable:" and a single file path under the module's resource directory. A collector
 * puts all three into a caller's map under their bare names, and building each property's value
 * happens on its first read.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package evritro.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * MD matches the prefix used by Res.readBytes and Res.getUri. For example, app_icon resolves to
 * "composeResources/evritro.shared.generated.resources/drawable/app_icon.png".
 */
private const val MD: String = "composeResources/evritro.shared.generated.resources/"

@delegate:ResourceContentHash(678209727)
internal val Res.drawable.about_author: DrawableResource by lazy {
      DrawableResource("drawable:about_author",
          setOf(
            ResourceItem(setOf(),
              "${MD}drawable/about_author.jpg", -1, -1),
          )
      )
    }

@delegate:ResourceContentHash(-1671192173)
internal val Res.drawable.app_icon: DrawableResource by lazy {
      DrawableResource("drawable:app_icon",
          setOf(
            ResourceItem(setOf(),
              "${MD}drawable/app_icon.png", -1, -1),
          )
      )
    }

@delegate:ResourceContentHash(1082541951)
internal val Res.drawable.cryptolut_icon: DrawableResource by lazy {
      DrawableResource("drawable:cryptolut_icon",
          setOf(
            ResourceItem(setOf(),
              "${MD}drawable/cryptolut_icon.png", -1, -1),
          )
      )
    }

/**
 * Keys drop the "drawable:" prefix of the resource id, so "app_icon" maps to the resource whose id
 * is "drawable:app_icon". Any existing entry with the same key is replaced.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("about_author", Res.drawable.about_author)
  map.put("app_icon", Res.drawable.app_icon)
  map.put("cryptolut_icon", Res.drawable.cryptolut_icon)
}
