package org.quaveto.evritro.vm
