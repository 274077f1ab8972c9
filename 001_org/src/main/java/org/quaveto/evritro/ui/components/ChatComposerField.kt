/*
 * Draws the chat composer as a BasicTextField whose visual transformation restyles quoted-reply
 * lines while leaving the stored text unchanged. The transformation is built once and kept across
 * recompositions. It scans the text line by line and adds a span over each line that starts with
 * "↪". Because it never inserts or removes characters, cursor and selection positions still match
 * the raw text.
 */
package org.quaveto.evritro.ui.components

import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.unit.sp
import org.quaveto.evritro.ui.theme.PsColors

/**
 * The chat composer's text field — custom BasicTextField so each line starting
 * with the quoted-reply marker ("↪") can be styled distinctly (smaller,
 * lighter, slanted).
 */
@Composable
fun ChatComposerField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember with no keys returns the same transformation on every recomposition, so the field
    // is not handed a new instance each time.
    val visualTransformation =
        remember {
            val quoteStyle =
                SpanStyle(
                    color = PsColors.textSecondary.copy(alpha = 0.9f),
                    fontSize = 12.sp,
                    fontStyle = FontStyle.Italic,
                    textGeometricTransform = TextGeometricTransform(skewX = (-0.25f)),
                )
            VisualTransformation { text ->
                val annotated =
                    buildAnnotatedString {
                        append(text.text)
                        // offset holds the index in the full text where the current line begins.
                        var offset = 0
                        for (line in text.text.lines()) {
                            if (line.startsWith("↪")) {
                                // The span runs from the line's start to its end, and coerceAtMost
                                // keeps that end within the text length.
                                addStyle(quoteStyle, offset, (offset + line.length).coerceAtMost(text.length))
                            }
                            // The +1 steps over the newline that lines() removed; for example,
                            // "ab\n↪c" gives line starts 0 and 3, so the range 3 to 5 is styled.
                            offset += line.length + 1
                        }
                    }
                // Identity mapping holds only because the annotated string has exactly the same
                // characters as the input.
                TransformedText(annotated, OffsetMapping.Identity)
            }
        }
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = TextStyle(color = Color.White),
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(Color.White),
    )
}
