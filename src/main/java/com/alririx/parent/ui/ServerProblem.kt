/*
 * Kinds of server trouble; NONE means no current problem.
 */
package com.alririx.parent.ui

enum class ServerProblem {
    NONE,
    NETWORK,
    SERVER,
    SESSION,
    UNKNOWN
}
