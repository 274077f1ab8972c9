/*
 * Holds a Public sub-tab index.
 */
package org.quaveto.evritro.ui

object PublicSub {
    /**
     * Selects the third entry of publicSubTabs, the Movie tab.
     */
    const val MOVIES = 2
}
