/*
 * Declares the four avatar styles as a fixed enum.
 */
package com.alririx.parent.data

enum class AvatarStyle { LINA, ADAM, SARA, YOUSSEF }
