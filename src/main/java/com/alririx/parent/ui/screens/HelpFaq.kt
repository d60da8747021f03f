package com.alririx.parent.ui.screens

import androidx.annotation.StringRes

/**
 * question and answer are both string resource ids, not literal text.
 */
private data class HelpFaq(@StringRes val question: Int, @StringRes val answer: Int)
