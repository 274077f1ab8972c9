package org.quaveto.evritro.core

/**
 * Viditelnost účtu: na straně čtenáře se Tipův účet odemkne, je-li čtenář sám Tip,
 * nebo při vzájemném srdci.
 */
object TipVisibility {
    /** Je Tipův účet v pohledu tohoto konkrétního prohlížeče zamčený? */
    fun locked(ownerIsTip: Boolean, viewerIsTip: Boolean, mutualHeart: Boolean) =
        ownerIsTip && !viewerIsTip && !mutualHeart
}
