/*
 * A closed set of input kinds, each a singleton object: plain text, password, digits-only phone
 * and username.
 */
package cn.selvolio.wushan.component.text

sealed class InputType {
    //普通文字
    data object Normal : InputType()

    //密码
    data object Password : InputType()

    //纯数字
    data object Phone : InputType()

    //用户名
    data object Username : InputType()
}
