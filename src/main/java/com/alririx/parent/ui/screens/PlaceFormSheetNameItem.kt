/*
 * Shows the single-line name field, bound to the shared name state. It is marked as an error only
 * when the shared error is NAME.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.alririx.parent.R

internal class PlaceFormSheetNameItem internal constructor(private val name: MutableState<String>,
    private val error: MutableState<PlaceFormError?>) {
  @Composable
  public fun LazyItemScope.Content() {
    OutlinedTextField(
      value = name.value,
      onValueChange = {
        name.value = it
        error.value = null
      },
      modifier = Modifier.fillMaxWidth(),
      label = { Text(stringResource(R.string.places_form_name)) },
      placeholder = { Text(stringResource(R.string.places_form_name_hint)) },
      isError = error.value == PlaceFormError.NAME,
      singleLine = true,
    )
  }
}
