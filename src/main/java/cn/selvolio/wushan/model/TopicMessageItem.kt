/*
 * Immutable value holding one topic message's display fields; image may be omitted and defaults to
 * null.
 */
package cn.selvolio.wushan.model

data class TopicMessageItem(val avatar: String, val nickname: String, val content: String, val date: String, val reading: Int,val image:String?=null)
