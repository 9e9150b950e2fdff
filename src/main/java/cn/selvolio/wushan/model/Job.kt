/*
 * Job posting data; every field defaults to empty text, so Job() builds a blank instance.
 */
package cn.selvolio.wushan.model

data class Job(
    val id: String = "",
    var jobName: String = "",
    var jobDetail: String = "",
    var jobAddress: String = "",
    var salary: String = "",
    val phone: String = "",
    val userId: String = "",
    val createDate: String = ""
)
