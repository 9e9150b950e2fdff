package cn.selvolio.wushan.component.text

import androidx.compose.ui.text.input.OffsetMapping

// Maps cursor positions across the two separators inserted into a formatted phone number.
class PhoneNumberOffsetMapping internal constructor() : OffsetMapping {
  /**
   * Separators follow the 3rd and 7th digits: offset 3 maps to 4, 7 maps to 9.
   */
  override fun originalToTransformed(offset: Int): Int {
      when {
          offset <= 2 -> return offset
          offset <= 6 -> return offset + 1
      }
      return offset + 2
  }

  /**
   * Inverse mapping: transformed 4 returns to 3, 9 to 7.
   */
  override fun transformedToOriginal(offset: Int): Int {
      when {
          offset <= 3 -> return offset
          offset <= 8 -> return offset - 1
      }
      return offset - 2
  }
}
