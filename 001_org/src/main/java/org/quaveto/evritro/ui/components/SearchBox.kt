/*
 * Draws a single-line search pill with a magnifier glyph and a placeholder hint. It keeps no text
 * of its own: the field shows only the query the caller passes back after onChange, so a caller
 * that ignores onChange freezes the text. The keyboard shows a search key, and either that key or
 * a done action calls onSubmit.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.ui.chipBg
import org.quaveto.evritro.ui.icons.SearchGlyph
import org.quaveto.evritro.ui.theme.PsColors

/**
 * Search pill of the browse header, as tall as the avatar and the refresh button beside it.
 * Typing reports each edit through [onChange]; the keyboard's search action calls [onSubmit].
 */
@Composable
fun SearchBox(
    query: String,
    onChange: (String) -> Unit,
    hint: String,
    modifier: Modifier = Modifier,
    onSubmit: () -> Unit = {},
) {
    // Clip before background keeps the chipBg fill inside the rounded shape, and padding last
    // insets the content without shrinking the fill. A 22.dp radius is half of the 44.dp height,
    // which gives fully round ends.
    Row(
        modifier
            .height(44.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(chipBg)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SearchGlyph(18.dp, PsColors.textSecondary)
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text all the width left after the glyph and spacer. The hint and
        // the field share this Box, and the hint is drawn first so the field lies over it.
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // The hint disappears as soon as the caller stores the first typed character.
            if (query.isEmpty()) {
                Text(hint, color = PsColors.textMuted, fontSize = 15.sp, maxLines = 1)
            }
            BasicTextField(
                value = query,
                onValueChange = onChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(color = Color.White, fontSize = 15.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSubmit() }, onDone = { onSubmit() }),
                cursorBrush = SolidColor(Color.White),
            )
        }
    }
}
