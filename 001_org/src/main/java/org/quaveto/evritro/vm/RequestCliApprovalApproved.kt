package org.quaveto.evritro.vm

import kotlinx.coroutines.CompletableDeferred

/** Caka na vysledek [deferred] a vrati ho. */
suspend fun requestCliApprovalApproved(deferred: CompletableDeferred<Boolean>): Boolean =
    deferred.await()
