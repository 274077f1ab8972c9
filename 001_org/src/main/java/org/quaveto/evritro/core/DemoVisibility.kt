package org.quaveto.evritro.core

import androidx.compose.runtime.internal.StabilityInferred

// Viditelnost demo účtu:
//  - jeho obsah vidí JEN tipující
//  - zprávu od něj mohou dostat JEN tipující
@StabilityInferred(parameters = 1)
object DemoVisibility {

    /** Vidím obsah autora [authorIsDemo], jsem-li tipující [viewerTip]? */
    fun visibleTo(authorIsDemo: Boolean, viewerTip: Boolean): Boolean =
        !authorIsDemo || viewerTip

    /** Můžu poslat zprávu peeru, jsem-li [iAmDemo] a peer je tipující [peerTip]? */
    fun canSendTo(iAmDemo: Boolean, peerTip: Boolean): Boolean =
        !iAmDemo || peerTip
}
