/*
 * Wraps one AWT image so data transfer, such as the clipboard, can carry it. The image flavor is
 * the only one offered, and asking for any other flavor throws UnsupportedFlavorException.
 */
package org.quaveto.evritro.core

import java.awt.Image
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException

internal class ImageTransferable(private val image: Image) : Transferable {
    override fun getTransferDataFlavors() =
        arrayOf(DataFlavor.imageFlavor)

    override fun isDataFlavorSupported(flavor: DataFlavor) = flavor == DataFlavor.imageFlavor

    override fun getTransferData(flavor: DataFlavor): Any {
        if (flavor != DataFlavor.imageFlavor) throw UnsupportedFlavorException(flavor)
        return image
    }
}
