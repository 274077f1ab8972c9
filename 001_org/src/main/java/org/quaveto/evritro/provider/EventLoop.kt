package org.quaveto.evritro.provider

import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import org.quaveto.evritro.data.LocalStore

/**
 * Runs queued events from [store].
 *
 * Events run in PARALLEL across peers and SERIALLY per peer (one peer = one lane; later events to the same peer wait).
 * Scope-wide events (`peer == null`) get their own lane. At most [MAX_LANES] lanes run at once, and [BATCH] bounds how
 * many events are read per pass.
 *
 * [handle] does the actual work; a handler that throws is treated as RETRY.
 *
 * Due/not-due decisions use [now].
 */
class EventLoop(
  private val store: LocalStore,
  private val dir: EventDir,
  private val now: () -> Long,
  private val retryDelayMs: Long = RETRY_DELAY_MS,
  private val handle: suspend (QueuedEvent) -> EventResult,
) {
  // conflated: pending wakes coalesce into a single element, trySend never fails or blocks
  private val poke = Channel<Unit>(Channel.CONFLATED)
  private var job: Job? = null
  /**
   * In-memory only, keyed by event id, so backoff starts over after a restart. An event without an
   * entry is due immediately.
   */
  private val nextAttemptAt = mutableMapOf<Long, Long>()

  /** Starts the consumer on [scope]; does nothing while it is already running. Drives until [stop]. */
  fun start(scope: CoroutineScope) {
    if (job?.isActive == true) return
    job = scope.launch {
      val laneLimit = Semaphore(MAX_LANES)
      while (isActive) {
        // Events in backoff are read on top of BATCH, so they cannot crowd newer due events out.
        val batch = store.pendingEvents(dir, BATCH + nextAttemptAt.size)
        val eligible = batch.filter { (nextAttemptAt[it.id] ?: 0L) <= now() }
        if (eligible.isEmpty()) {
          // nothing due → sleep until the soonest backoff expiry (or until poked), then look again
          val soonest = batch.mapNotNull { nextAttemptAt[it.id] }.minOrNull()
          // With no backoff pending, sleep until woken. Otherwise the timeout is floored at
          // MIN_SLEEP_MS so an already-expired entry cannot make the loop spin.
          if (soonest == null) poke.receive() else withTimeoutOrNull(max(soonest - now(), MIN_SLEEP_MS)) { poke.receive() }
          continue
        }
        // one lane per peer, at most MAX_LANES lanes at once: per-peer order preserved, cross-peer parallelism
        val lanes = eligible.groupBy { it.peer ?: "" }
        // Null-peer events share the "" lane.
        val jobs = lanes.map { (_, events) ->
          launch {
            laneLimit.withPermit {
              events.forEach { e ->
                val r = runCatching { handle(e) }.getOrElse { if (it is CancellationException) throw it; EventResult.retry(it.message) }
                when (r.outcome) {
                  EventOutcome.DONE -> {
                    nextAttemptAt.remove(e.id)
                    store.markEventDone(e.id, r.result, now())
                  }
                  EventOutcome.FAILED -> {
                    nextAttemptAt.remove(e.id)
                    store.markEventFailed(e.id, r.result, now())
                  }
                  EventOutcome.RETRY -> {
                    store.bumpEventAttempts(e.id)
                    // e.attempts was read before the bump, so add one to match the stored count.
                    val attempts = e.attempts + 1L
                    // With the 5 000 ms default, attempt 3 waits 15 000 ms and the last retry
                    // waits 145 000 ms. The cap only applies with a larger retryDelayMs.
                    if (attempts < MAX_ATTEMPTS) nextAttemptAt[e.id] = now() + backoff(attempts)
                    else {
                      nextAttemptAt.remove(e.id)
                      store.markEventFailed(e.id, r.result ?: RESULT_UNDELIVERED, now())
                    }
                  }
                }
              }
            }
          }
        }
        // Wait for every lane before re-reading the queue, so an event still being handled is
        // never picked up again by the next pass.
        jobs.forEach { it.join() }
      }
    }
  }

  /** Linear backoff capped at [RETRY_BACKOFF_MAX_MS]. */
  private fun backoff(attempts: Long) = min(attempts * retryDelayMs, RETRY_BACKOFF_MAX_MS)

  fun stop() {
    job?.cancel()
    job = null
  }

  /** Wakes the loop to look at the queue again; never blocks. */
  fun wake() {
    poke.trySend(Unit)
  }

  private companion object {
    const val RETRY_DELAY_MS = 5_000L
    const val RETRY_BACKOFF_MAX_MS = 600_000L
    const val MAX_ATTEMPTS = 30
    const val MAX_LANES = 8 // concurrent peer lanes
    const val BATCH = 64 // events read per pass
    const val MIN_SLEEP_MS = 50L
    const val RESULT_UNDELIVERED = "nedoručeno"
  }
}
