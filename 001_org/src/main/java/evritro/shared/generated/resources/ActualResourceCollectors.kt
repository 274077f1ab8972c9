/*
 * Builds name-keyed lookup maps of the module's drawable, string, string array, plural and font
 * resources. Each map lives in a private Kotlin lazy delegate, and the matching Res extension
 * property reads that delegate's value, so the map is filled on first read and the same instance
 * is returned after that. The collector functions write into one mutable map in the order they are
 * called. The string array and plural maps call no collectors, so they stay empty.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package evritro.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Reading each Res.drawable property to store it in the map also runs that property's own lazy
 * initialiser, so the first access here builds every drawable resource at once.
 */
private val allDrawableResourcesDelegate: kotlin.Lazy<kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.DrawableResource>> = kotlin.lazy {
      val map = mutableMapOf<String, org.jetbrains.compose.resources.DrawableResource>()
      _collectCommonMainDrawable0Resources(map)
      map
    }

/**
 * Callers get a read-only Map view of the same map on every access, and this getter adds no
 * further entries.
 */
internal val Res.allDrawableResources: Map<String, DrawableResource>
  get() = allDrawableResourcesDelegate.value

/**
 * Nine collectors run in sequence into one map. For a key that appears more than once, the map
 * keeps the value stored by the collector called last.
 */
private val allStringResourcesDelegate: kotlin.Lazy<kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.StringResource>> = kotlin.lazy {
      val map = mutableMapOf<String, org.jetbrains.compose.resources.StringResource>()
      _collectCommonMainString0Resources(map)
      _collectCommonMainString1Resources(map)
      _collectCommonMainString2Resources(map)
      _collectCommonMainString3Resources(map)
      _collectCommonMainString4Resources(map)
      _collectCommonMainString5Resources(map)
      _collectCommonMainString6Resources(map)
      _collectCommonMainString7Resources(map)
      _collectCommonMainString8Resources(map)
      map
    }

internal val Res.allStringResources: Map<String, StringResource>
  get() = allStringResourcesDelegate.value

/**
 * No collector is called here, so allStringArrayResources is always an empty map.
 */
private val allStringArrayResourcesDelegate: kotlin.Lazy<kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.StringArrayResource>> = kotlin.lazy {
      val map = mutableMapOf<String, org.jetbrains.compose.resources.StringArrayResource>()
      map
    }

internal val Res.allStringArrayResources: Map<String, StringArrayResource>
  get() = allStringArrayResourcesDelegate.value

/**
 * Like the string array map, this one is never filled, so allPluralStringResources is always
 * empty.
 */
private val allPluralStringResourcesDelegate: kotlin.Lazy<kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.PluralStringResource>> = kotlin.lazy {
      val map = mutableMapOf<String, org.jetbrains.compose.resources.PluralStringResource>()
      map
    }

internal val Res.allPluralStringResources: Map<String, PluralStringResource>
  get() = allPluralStringResourcesDelegate.value

/**
 * The only font collector contributes the single app_label entry.
 */
private val allFontResourcesDelegate: kotlin.Lazy<kotlin.collections.Map<kotlin.String, org.jetbrains.compose.resources.FontResource>> = kotlin.lazy {
      val map = mutableMapOf<String, org.jetbrains.compose.resources.FontResource>()
      _collectCommonMainFont0Resources(map)
      map
    }

internal val Res.allFontResources: Map<String, FontResource>
  get() = allFontResourcesDelegate.value
