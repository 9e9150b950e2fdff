/*
 * Immutable record pairing an entry's content, images and counters with a user's avatar, phone
 * number and nickname.
 */
package cn.selvolio.wushan.model

data class Used(val id:Long,val content:String,val images:String,val userId:Long,val creator:Long,val createDate:String,val category: Int,val good:Int,val reading:Int,val review:Int,val coverImage:String,val avatar:String,val phoneNumber:String,val nickname:String)
