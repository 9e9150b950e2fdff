/*
 * Holds a user's account data, where only mobile and password can be reassigned after
 * construction.
 */
package cn.selvolio.wushan.model

data class User(val username:String,val id:Long,var mobile: String,val token:String, val avatarUrl:String,var password:String)
