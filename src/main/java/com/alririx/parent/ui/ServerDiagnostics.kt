/*
 * Records the last server check: problem kind, optional HTTP status, message, and
 * epoch-millisecond success and failure times.
 */
package com.alririx.parent.ui

data class ServerDiagnostics(
    val problem: ServerProblem = ServerProblem.NONE,
    val statusCode: Int? = null,
    val message: String? = null,
    val lastSuccessAtMillis: Long? = null,
    val lastFailureAtMillis: Long? = null,
    val checking: Boolean = false
) {
    /**
     * True for every problem except NONE.
     */
    val hasProblem: Boolean
        get() = problem != ServerProblem.NONE
}
