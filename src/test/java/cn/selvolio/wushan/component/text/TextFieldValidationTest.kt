/*
 * Drives ChineseTextField and CustomTextField, typing through the node that takes text input. The
 * tests read either the validation callback or the error text the field draws. ChineseTextField
 * checks a field only once focus has left it, so typeIntoChineseField and the required-field test
 * move focus to a second field before looking.
 */
package cn.selvolio.wushan.component.text

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.requestFocus
import org.junit.Assert.assertEquals
import cn.selvolio.wushan.ComponentActivityRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextFieldValidationTest {
    // ui-test-manifest 的清单未合并：在规则启动 ComponentActivity 之前先登记它
    @get:Rule(order = 0)
    val registerActivity = ComponentActivityRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()

    /** 输入后把焦点移到另一个输入框，ChineseTextField 在失焦时校验 */
    private fun typeIntoChineseField(maxLength: Int, input: String) {
        rule.setContent {
            Column {
                ChineseTextField(
                    maxLength = maxLength,
                    placeholder = "职位名",
                    validationRegex = "^[\\u4E00-\\u9FA5]+\$".toRegex(),
                    regexErrorMessage = "只能输入中文汉字"
                )
                ChineseTextField(maxLength = 20, placeholder = "薪资")
            }
        }
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(input)
        rule.onAllNodes(hasSetTextAction())[1].requestFocus()
    }

    @Test
    fun phoneNeedsElevenDigits() {
        // Every validation result is appended, so the last entry is the verdict on the current
        // text.
        val results = mutableListOf<Boolean>()
        rule.setContent {
            CustomTextField(InputType.Phone, "手机号码", maxLength = 11, onValidationResult = { results += it })
        }
        val field = rule.onNode(hasSetTextAction())
        // Ten digits are one short of the eleven the field requires; the next digit makes eleven.
        field.performTextInput("1381234567")
        rule.runOnIdle { assertEquals(false, results.last()) }
        field.performTextInput("8")
        rule.runOnIdle { assertEquals(true, results.last()) }
        // Clearing empties the field, and an empty field fails the check again.
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.runOnIdle { assertEquals(false, results.last()) }
    }

    @Test
    fun requiredChineseFieldComplainsOnlyAfterItIsLeft() {
        rule.setContent {
            Column {
                ChineseTextField(maxLength = 20, isRequired = true, placeholder = "职位名")
                ChineseTextField(maxLength = 20, placeholder = "薪资")
            }
        }
        rule.onNodeWithText("不能为空").assertDoesNotExist()
        // Focusing alone shows no error; the error appears only once focus moves on to the second
        // field.
        rule.onAllNodes(hasSetTextAction())[0].requestFocus()
        rule.onAllNodes(hasSetTextAction())[1].requestFocus()
        rule.onNodeWithText("不能为空").assertExists()
    }

    @Test
    fun chineseFieldRejectsOtherCharacters() {
        typeIntoChineseField(40, "abc")
        rule.onNodeWithText("只能输入中文汉字").assertExists()
    }

    @Test
    fun chineseFieldRejectsTextOverMaxLength() {
        // Six characters against a maxLength of 5, and the error message carries the limit of 5.
        typeIntoChineseField(5, "一二三四五六")
        rule.onNodeWithText("不能超过5个字").assertExists()
    }
}
