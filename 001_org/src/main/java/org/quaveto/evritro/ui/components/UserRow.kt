/*
 * Lays out one account entry as a horizontal row: a rounded avatar tile, a weighted text column
 * and a trailing slot supplied by the caller. The tile stacks the photo, or a person icon
 * fallback, under an optional blur and overlay icons. The column stacks the name, subtitle lines,
 * highlight and caption. Which optional parameters are set decides the column's lines and styling.
 * The whole row and the avatar alone can each have their own click handler.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.quaveto.evritro.ui.amber
import org.quaveto.evritro.ui.preview.PsPreview
import org.quaveto.evritro.ui.theme.PsColors

// One account row: avatar tile on the left, name + optional lines stacked
// in the middle, a trailing slot on the right.

// Leading inset of the divider that matches this row:
// 16 padding + 54 avatar + 12 gap.
const val USER_ROW_DIVIDER_INDENT_DP = 82

/**
 * Together with AVATAR_DP and GAP_DP this makes up USER_ROW_DIVIDER_INDENT_DP, which is written as
 * the literal 82, so changing any of the three means updating that constant too.
 */
private const val PAD_H_DP = 16
private const val PAD_V_DP = 10
private const val AVATAR_DP = 54
private const val AVATAR_RADIUS_DP = 10
private const val AVATAR_BORDER_DP = 1.5f
private const val PLACEHOLDER_DP = 28
private const val GAP_DP = 12
private const val TRAILING_GAP_DP = 8
private const val NAME_SP = 16
private const val SUBTITLE_SP = 12
/**
 * The subtitle size is chosen in this order: 13sp when there is a caption, else 14sp when the name
 * is blank, else 12sp.
 */
private const val PRIMARY_SUBTITLE_SP = 14
/**
 * Applies only when caption is null; with a caption only the first subtitle line is shown.
 */
private const val SUBTITLE_MAX_LINES = 2
private const val CAPTION_SUBTITLE_SP = 13
private const val CAPTION_SP = 11
private const val HIGHLIGHT_SP = 15
/**
 * Blur is applied to the photo and the name text only; subtitle, highlight and caption stay sharp.
 */
private const val BLUR_DP = 8
private const val CAPTION_ICON_DP = 14
private const val CAPTION_ICON_GAP_DP = 4

@Composable
fun UserRow(
    name: String,
    photo: ByteArray?,
    modifier: Modifier=Modifier,
    onClick: (()->Unit)?=null,
    nameColor: Color=Color.White,
    subtitle: String?=null,
    highlight: String?=null,
    caption: String?=null,
    gapDp: Int= GAP_DP,
    trailingGapDp: Int= TRAILING_GAP_DP,
    onPhotoClick: (()->Unit)?=null,
    captionIcon: ImageVector?=null,
    blurred: Boolean=false,
    blurredIcon: ImageVector?=null,
    cancelledMark: Boolean=false,
    trailing: @Composable RowScope. ()->Unit={}
){
    // The clickable comes before padding, so the whole padded row responds to taps, not just its
    // content.
    Row(modifier.fillMaxWidth()
        .then(if(onClick!=null) Modifier.clickable(onClick=onClick) else Modifier)
        .padding(horizontal= PAD_H_DP.dp, vertical= PAD_V_DP.dp),
        verticalAlignment= Alignment.CenterVertically){
        // Clipping first makes the background and the tap ripple follow the rounded corners; with
        // no onPhotoClick the tile has no handler of its own and taps reach the row's onClick.
        Box(
            Modifier.size(AVATAR_DP.dp).clip(RoundedCornerShape(AVATAR_RADIUS_DP.dp))
                .background(PsColors.tileBg)
                .border(AVATAR_BORDER_DP.dp, PsColors.frame,
                    RoundedCornerShape(AVATAR_RADIUS_DP.dp))
                .then(if(onPhotoClick!=null) Modifier.clickable(onClick=onPhotoClick) else Modifier),
            contentAlignment= Alignment.Center){
            BytesImage(photo, Modifier.fillMaxSize()
                .then(if(blurred) Modifier.blur(BLUR_DP.dp) else Modifier),
                ContentScale.Crop,
                fallback={ Icon(Icons.Rounded.Person,null,
                    Modifier.size(PLACEHOLDER_DP.dp), PsColors.frame) })
            // Box draws its children in order, so these icons sit over the photo and each fills
            // the tile; blurredIcon shows only while blurred is true, and the cancelled mark is
            // drawn last, on top.
            if(blurred&&blurredIcon!=null) Icon(blurredIcon,null,
                Modifier.fillMaxSize(), amber)
            if(cancelledMark) Icon(Icons.Rounded.Block,null,
                Modifier.fillMaxSize(), PsColors.danger)
        }
        // Only the default of 12 keeps the text in line with USER_ROW_DIVIDER_INDENT_DP.
        Spacer(Modifier.width(gapDp.dp))
        // The weight gives the column whatever width remains after the avatar, both spacers and
        // trailing, so long text ellipsizes instead of pushing trailing off the row.
        Column(Modifier.weight(1f), verticalArrangement= Arrangement.Top,
            horizontalAlignment= Alignment.Start){
            if(name.isNotBlank()) Text(
                name,
                Modifier.fillMaxWidth()
                    .then(if(blurred) Modifier.blur(BLUR_DP.dp) else Modifier),
                color=nameColor, fontSize= NAME_SP.sp, fontWeight= FontWeight.Bold,
                overflow= TextOverflow.Ellipsis, maxLines=1)
            // For the subtitle "a\nb\nc" with no caption, "a" and "b" show at 12sp, or at 14sp in
            // white when the name is blank; with a caption only "a" shows, at 13sp, whatever the
            // name. An empty subtitle still gives one empty line.
            subtitle?.split('\n')?.take(if(caption!=null) 1 else SUBTITLE_MAX_LINES)?.forEach { line ->
                Text(line,
                    color=if(name.isBlank()) Color.White else PsColors.textSecondary,
                    fontSize=(if(caption!=null) CAPTION_SUBTITLE_SP
                        else if(name.isBlank()) PRIMARY_SUBTITLE_SP else SUBTITLE_SP).sp,
                    overflow= TextOverflow.Ellipsis, maxLines=1)
            }
            if(highlight!=null) Text(
                highlight,
                color= amber, fontSize= HIGHLIGHT_SP.sp, fontWeight= FontWeight.Bold,
                overflow= TextOverflow.Ellipsis, maxLines=1)
            // The icon and its 4dp gap appear only when captionIcon is set; a caption icon without
            // a caption is never drawn.
            if(caption!=null) Row(verticalAlignment= Alignment.CenterVertically){
                if(captionIcon!=null){
                    Icon(captionIcon,null,Modifier.size(CAPTION_ICON_DP.dp), amber)
                    Spacer(Modifier.width(CAPTION_ICON_GAP_DP.dp))
                }
                Text(
                    caption,
                    color= PsColors.textMuted, fontSize= CAPTION_SP.sp,
                    overflow= TextOverflow.Ellipsis, maxLines=1)
            }
        }
        // Added even when trailing draws nothing, so the text always ends trailingGapDp short of
        // the row's end padding.
        Spacer(Modifier.width(trailingGapDp.dp))
        // Called in RowScope, so trailing content can use weight or align within the row.
        trailing()
    }
}

@Preview
@Composable
private fun UserRowPreview() = PsPreview {
}
