/*
 * Exception carrying an integer status code, with its message also handed to the base Exception.
 */
package com.alririx.parent.shared.api

class ApiException(
    val statusCode: Int,
    override val message: String,
) : Exception(message)
