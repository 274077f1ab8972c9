/*
 * Opens the public area chosen by the string's prefix and records where to return. Null values and
 * targets missing from the current tabs leave all state untouched.
 */
package org.quaveto.evritro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class PSiprApp21Collector(
    private val currentTabs: State<List<Tab>>,
    private val tab: MutableState<Tab>,
    private val incomingSub: MutableState<IncomingSub>,
    private val modalReturn: MutableState<Pair<Tab, IncomingSub?>?>,
    private val stack: MutableState<List<Nav>>,
    private val publicSub: MutableState<Int>,
    private val modalTab: MutableState<Tab?>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value ?: return
        val isPrivateTl = value.startsWith("private_timeline|")
        // For example, "private_timeline|x" gives Public with sub 1, "|x" gives Public with sub 0,
        // and "x" gives PublicChat.
        val target = when {
            value.startsWith("|") -> Tab.Public
            isPrivateTl -> Tab.Public
            else -> Tab.PublicChat
        }
        val mineTabs = readTabs(currentTabs)
        if (!mineTabs.contains(target)) return
        if (getTab(tab) != target) {
            setModalReturn(modalReturn, getTab(tab) to getIncomingSub(incomingSub))
        }
        setStack(stack, emptyList())
        setTab(tab, target)
        // publicSub is written only for Public, so a PublicChat link keeps the last public
        // sub-view.
        if (target == Tab.Public)
            setPublicSub(publicSub, if (isPrivateTl) 1 else 0)
        setModalTab(modalTab, target)
    }
}
