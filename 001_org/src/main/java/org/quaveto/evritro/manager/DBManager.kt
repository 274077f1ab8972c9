package org.quaveto.evritro.manager

/**
 * Database side of the managers; the managers that take one only hold it.
 */
class DBManager
