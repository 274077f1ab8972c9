package org.quaveto.evritro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.quaveto.evritro.core.AppByteCounter
import org.quaveto.evritro.core.currentResourceSnapshot

/**
 * The Usage (Spotřeba) tab: the app's CPU and memory sampled live every [SpotrebaConst.SAMPLE_INTERVAL_MS]
 * (the last [SpotrebaConst.LIVE_HISTORY_SIZE] samples) and the messages counted by kind since the process started.
 */
@Composable
fun SpotrebaPage() {
    val cpu = remember { mutableStateOf(listOf<Double>()) }
    val mem = remember { mutableStateOf(listOf<Long>()) }
    val counts = remember { mutableStateOf(AppByteCounter.snapshotCountByKind()) }
    LaunchedEffect(Unit) {
        while (true) {
            val s = currentResourceSnapshot()
            s.cpuPercent?.let { cpu.value = (cpu.value + it).takeLast(SpotrebaConst.LIVE_HISTORY_SIZE) }
            s.memBytes?.let { mem.value = (mem.value + it).takeLast(SpotrebaConst.LIVE_HISTORY_SIZE) }
            counts.value = AppByteCounter.snapshotCountByKind()
            delay(SpotrebaConst.SAMPLE_INTERVAL_MS)
        }
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        LiveCpuChartCard(cpu.value)
        LiveMemoryChartCard(mem.value)
        KindCountsCard(counts.value.first, counts.value.second)
    }
}
