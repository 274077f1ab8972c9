package org.quaveto.evritro.core
