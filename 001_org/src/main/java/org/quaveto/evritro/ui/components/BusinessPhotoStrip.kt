/*
 * Shows a horizontal strip of up to six photos, in which the first entry is the main photo,
 * followed by an add tile while there is still room. Tapping the add tile starts a coroutine that
 * picks images and runs each one through the NSFW score check when the device supports it. Images
 * that pass are shrunk and appended, and the list is cut to six. The strip keeps no list of its
 * own: every change goes out through onChange, so the caller must pass the new list back in as
 * photos for the strip to update.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.quaveto.evritro.core.Photo
import org.quaveto.evritro.core.NSFW_THRESHOLD
import org.quaveto.evritro.core.nsfwScore
import org.quaveto.evritro.core.nsfwSupported
import org.quaveto.evritro.core.randomId
import org.quaveto.evritro.ui.AppToast
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.holdsHorizontalDrag
import org.quaveto.evritro.ui.pickImages
import org.quaveto.evritro.ui.shrinkForGallery
import org.quaveto.evritro.ui.theme.PsColors
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.image_check_failed
import evritro.shared.generated.resources.nsfw_gallery_blocked

/** 最多 6 张的跑台图条（首张 = 主图）。 */
@Composable
fun BusinessPhotoStrip(
    photos: List<Photo>,
    onChange: (List<Photo>) -> Unit,
) {
    // Picking and scoring images are suspend calls, so they run in a coroutine from this scope,
    // which is tied to the composition.
    val scope = rememberCoroutineScope()
    LazyRow(
        modifier = Modifier.holdsHorizontalDrag(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The add tile shows only while there are fewer than six photos: with 5 photos it is
        // shown, with 6 it is gone.
        if (photos.size < 6) item(key = "add") {
            Box(
                Modifier.size(76.dp).clip(RoundedCornerShape(10.dp))
                    .background(chipBg)
                    .clickable(onClick = {
                        scope.launch {
                            // These flags are set inside the filter lambda and record why images
                            // were dropped, so a message can be shown after filtering ends.
                            var nsfwHit = false
                            var badHit = false
                            val picked = pickImages().filter { bytes ->
                                // 入图库前过 NSFW 门：分数 ≥ 0.85 拒绝；
                                // 端上不支持时放行；检测失败（null）也拒绝
                                if (nsfwSupported()) {
                                    val s = nsfwScore(bytes)
                                    // A null score means the check itself failed, so the image is
                                    // dropped and counted as a bad image, not an NSFW one.
                                    if (s == null) {
                                        badHit = true
                                        false
                                    } else {
                                        (s < NSFW_THRESHOLD).also { if (!it) nsfwHit = true }
                                    }
                                } else true
                            }.map {
                                Photo(randomId(), shrinkForGallery(it))
                            }
                            // Only one toast is shown: if the same pick has both NSFW and failed
                            // images, the NSFW message wins.
                            if (nsfwHit) {
                                AppToast.show(Res.string.nsfw_gallery_blocked)
                            } else if (badHit) {
                                AppToast.show(Res.string.image_check_failed)
                            }
                            // If nothing was picked or every image was rejected, onChange is not
                            // called.
                            if (picked.isNotEmpty()) {
                                // With 4 existing photos and 3 new ones, take(6) keeps the first
                                // 6, so the last picked image is dropped.
                                onChange((photos + picked).take(6))
                            }
                        }
                    }),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Rounded.Add, null, Modifier.size(30.dp), tint = Color.Gray)
            }
        }
        // Items are keyed by photo id, so when a photo moves to the front its item state moves
        // with it.
        items(photos, key = { it.id }) { ph ->
            val isMain = photos.firstOrNull()?.id == ph.id
            // Only the first photo gets the border that marks it as the main photo.
            val borderMod = if (isMain) Modifier.border(
                2.dp, PsColors.online, RoundedCornerShape(10.dp)
            ) else Modifier
            // Tapping a photo makes it the main one: with [A, B, C], tapping C gives [C, A, B].
            Box(
                Modifier.size(76.dp).clip(RoundedCornerShape(10.dp)).background(PsColors.surfaceDark)
                    .then(borderMod)
                    .clickable(onClick = {
                        onChange(listOf(ph) + (photos - ph))
                    }),
                contentAlignment = Alignment.TopStart,
            ) {
                // Crop fills the whole 76dp square and trims any part of the image that does not
                // fit its aspect ratio.
                BytesImage(ph.bytes, modifier = Modifier.size(76.dp), contentScale = ContentScale.Crop)
                // This corner button removes the photo; if the main photo is removed, the next
                // photo becomes the main one.
                Box(
                    Modifier.align(Alignment.TopEnd).padding(4.dp).size(22.dp)
                        .clip(CircleShape).background(PsColors.scrim)
                        .clickable(onClick = {
                            onChange(photos - ph)
                        }),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("×", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
            }
        }
    }
}
