/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface whose suspend functions
 * Retrofit turns into requests against the base URL of the Retrofit instance that creates it. Most
 * calls return an ApiResponse envelope, and list screens pass page and limit and get a
 * PageResponse inside that envelope. Upload calls put files in a multipart body but send their
 * text fields as URL query parameters, not as form parts. Only downloadApk skips the envelope: it
 * streams a raw body from a URL given by the caller. Every method is suspend, so each call must
 * run inside a coroutine.
 */
package cn.selvolio.wushan.api

import cn.selvolio.wushan.model.Activities
import cn.selvolio.wushan.model.Agriculture
import cn.selvolio.wushan.model.Banner
import cn.selvolio.wushan.model.Comment
import cn.selvolio.wushan.model.Feedback
import cn.selvolio.wushan.model.Group
import cn.selvolio.wushan.model.HomeService
import cn.selvolio.wushan.model.HomeTabName
import cn.selvolio.wushan.model.Hotline
import cn.selvolio.wushan.model.House
import cn.selvolio.wushan.model.Job
import cn.selvolio.wushan.model.Reply
import cn.selvolio.wushan.model.SmsResponse
import cn.selvolio.wushan.model.Topic
import cn.selvolio.wushan.model.TopicMessage
import cn.selvolio.wushan.model.Used
import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.model.UserParams
import cn.selvolio.wushan.network.ApiResponse
import cn.selvolio.wushan.network.PageResponse
import cn.selvolio.wushan.upgrade.AppVersion

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {


    @GET("isLogin")
    suspend fun isLogin(): ApiResponse<User>

    /**
     * The User argument is serialized into the request body by the converter set on the Retrofit
     * instance, not sent as query parameters.
     */
    @POST("login")
    suspend fun login(@Body user: User): ApiResponse<User>

    @POST("logout")
    suspend fun logout(): ApiResponse<User>

    @POST("logoff")
    suspend fun logoff(): ApiResponse<User>

    /**
     * 查询用户信息
     *
     * @return ApiResponse<User>
     */
    @GET("user/info")
    suspend fun getUserInfo(): ApiResponse<User>

    @GET("homeTab")
    suspend fun selectTab(): ApiResponse<List<HomeTabName>>

    /**
     * Two update overloads share one path. This one sends file parts as a multipart body, and the
     * one below sends only the name as a query parameter with no body parameter.
     */
    @Multipart
    @POST("update")
    suspend fun update(@Part file: List<MultipartBody.Part>): ApiResponse<User>

    @POST("update")
    suspend fun update(@Query("name") name: String): ApiResponse<User>

    @Multipart
    @POST("post/file")
    suspend fun uploadImage(@Part file: List<MultipartBody.Part>): ApiResponse<String>

    @GET("activities")
    suspend fun activitiesPage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("keyword") keyword: String
    ): ApiResponse<PageResponse<Activities>>

    /**
     * Title and content travel in the query string while the files go in the multipart body, so
     * long text makes the request URL longer.
     */
    @Multipart
    @POST("activities")
    suspend fun saveActivities(
        @Query("title") title: String,
        @Query("content") content: String,
        @Part file: List<MultipartBody.Part>
    ): ApiResponse<Activities>

    @GET("banner")
    suspend fun bannerPage(): ApiResponse<PageResponse<Banner>>

    @GET("activities/my")
    suspend fun myActivitiesPage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ApiResponse<PageResponse<Activities>>

    @Multipart
    @POST("feedback")
    suspend fun saveFeedback(
        @Query("content") content: String,
        @Part file: List<MultipartBody.Part>
    ): ApiResponse<Feedback>

    @GET("group")
    suspend fun groupPage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("keyword") keyword: String
    ): ApiResponse<PageResponse<Group>>

    /**
     * groupId and isLike are non-nullable primitives, so every request includes both of them.
     */
    @GET("post")
    suspend fun topicPage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("groupId") groupId: Long,
        @Query("isLike") isLike: Int,
    ): ApiResponse<PageResponse<Topic>>

    @GET("post/my")
    suspend fun myTopicPage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ApiResponse<PageResponse<Topic>>

    @GET("topic/msg")
    suspend fun myTopicMessagePage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ApiResponse<PageResponse<TopicMessage>>

    @GET("topic/msg/count")
    suspend fun getCount(): ApiResponse<Long>

    @GET("reply")
    suspend fun getRepliesByCommentId(
        @Query("commentId") commentId: Long,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ApiResponse<PageResponse<Reply>>

    /**
     * The Kotlin parameter is named postId, but it is sent under the query key topicId.
     */
    @GET("comment")
    suspend fun getCommentsByPostId(
        @Query("topicId") postId: Long,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ApiResponse<PageResponse<Comment>>

    /**
     * The id fills the path template, so commentId 42 becomes DELETE comment/42.
     */
    @DELETE("comment/{commentId}")
    suspend fun deleteComment(
        @Path("commentId") commentId: Long
    ): ApiResponse<Boolean>

    /**
     * Retrofit leaves out query parameters whose value is null. With the default parentId, the
     * request carries only topicId and content.
     */
    @POST("comment")
    suspend fun saveComment(
        @Query("topicId") postId: Long,
        @Query("content") content: String,
        @Query("parentId") parentId: Long? = null,
    ): ApiResponse<Comment>

    @GET("post/{id}")
    suspend fun selectTopic(
        @Path("id") id: Long,
    ): ApiResponse<Topic>

    /**
     * Like and unlike calls for comments and replies are plain GETs with the id in the query
     * string, and each returns a Boolean inside the envelope.
     */
    @GET("comment/like")
    suspend fun likeComment(
        @Query("commentId") commentId: Long,
    ): ApiResponse<Boolean>

    @GET("comment/unlike")
    suspend fun unlikeComment(
        @Query("commentId") commentId: Long,
    ): ApiResponse<Boolean>

    @GET("reply/like")
    suspend fun likeReply(
        @Query("replyId") replyId: Long,
    ): ApiResponse<Boolean>

    @GET("reply/unlike")
    suspend fun unlikeReply(
        @Query("replyId") replyId: Long,
    ): ApiResponse<Boolean>

    @DELETE("reply/{replyId}")
    suspend fun deleteReply(
        @Path("replyId") replyId: Long
    ): ApiResponse<Boolean>

    /**
     * toId is left out of the URL when it is null. topicId follows toId and has no default, so a
     * caller that skips toId must pass topicId by name.
     */
    @POST("reply")
    suspend fun saveReply(
        @Query("commentId") commentId: Long,
        @Query("content") content: String,
        @Query("toId") toId: Long? = null,
        @Query("topicId") topicId: Long
    ): ApiResponse<Reply>

    /**
     * saveTopic and saveTopicNoImg post to the same path. Only this one is multipart, so a topic
     * without images goes through the variant below, which has no file part.
     */
    @Multipart
    @POST("post")
    suspend fun saveTopic(
        @Part file: List<MultipartBody.Part>,
        @Query("title") title: String,
        @Query("content") content: String,
        @Query("groupId") groupId: Long,
    ): ApiResponse<Topic>

    @POST("post")
    suspend fun saveTopicNoImg(
        @Query("title") title: String,
        @Query("content") content: String,
        @Query("groupId") groupId: Long,
    ): ApiResponse<Topic>

    @GET("activities/{id}")
    suspend fun selectActivities(
        @Path("id") id: Long,
    ): ApiResponse<Activities>


    @DELETE("activities/{id}")
    suspend fun deleteMyActivities(
        @Path("id") id: Long
    ): ApiResponse<String>

    /**
     * Both ids fill path segments in order, so topicId 7 and msgId 3 become PUT topic/msg/7/3.
     */
    @PUT("topic/msg/{topicId}/{msgId}")
    suspend fun updateReading(
        @Path("topicId") topicId: Long,
        @Path("msgId") msgId: Long
    ): ApiResponse<String>

    @DELETE("post/{id}")
    suspend fun deleteMyTopic(
        @Path("id") id: Long
    ): ApiResponse<String>

    @GET("job")
    suspend fun jobPage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ApiResponse<PageResponse<Job>>

    /**
     * Unlike most save calls, the whole Job object is serialized into the request body instead of
     * being split into query fields.
     */
    @POST("job")
    suspend fun saveJob(
        @Body job: Job
    ): ApiResponse<Job>

    @GET("job/{id}")
    suspend fun selectJob(
        @Path("id") id: Long,
    ): ApiResponse<Job>

    @GET("agriculture")
    suspend fun agriculturePage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("keyword") keyword: String
    ): ApiResponse<PageResponse<Agriculture>>

    @Multipart
    @POST("agriculture")
    suspend fun saveAgriculture(
        @Part file: List<MultipartBody.Part>,
        @Query("detail") detail: String
    ): ApiResponse<Agriculture>

    @GET("agriculture/{id}")
    suspend fun selectAgriculture(
        @Path("id") id: Long
    ): ApiResponse<Agriculture>

    @GET("agriculture/my")
    suspend fun myAgriculturePage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ApiResponse<PageResponse<Agriculture>>

    /**
     * The id is typed as String here, and Retrofit puts it into the path as given.
     */
    @DELETE("agriculture/{id}")
    suspend fun deleteMyAgriculture(
        @Path("id") id: String
    ): ApiResponse<String>

    @GET("homeservice")
    suspend fun homeServicePage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("keyword") keyword: String
    ): ApiResponse<PageResponse<HomeService>>

    @GET("homeservice/my")
    suspend fun myHomeServicePage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ApiResponse<PageResponse<HomeService>>

    /**
     * The textContent parameter is sent under the query key content, and category is sent as an
     * integer query value.
     */
    @Multipart
    @POST("homeservice")
    suspend fun saveHomeService(
        @Part file: List<MultipartBody.Part>,
        @Query("content") textContent: String,
        @Query("category") category: Int
    ): ApiResponse<HomeService>

    /**
     * This call carries only text and no file parts, so it is not multipart.
     */
    @POST("homeservice/saveText2Image")
    suspend fun saveText2Image(
        @Query("content") textContent: String
    ): ApiResponse<HomeService>

    /**
     * The prompt is sent as a query parameter to the coze path, and the result comes back as a
     * HomeService.
     */
    @POST("coze")
    suspend fun generateText2Image(
        @Query("prompt") prompt: String
    ): ApiResponse<HomeService>

    @GET("homeservice/{id}")
    suspend fun selectHomeService(
        @Path("id") id: Long,
    ): ApiResponse<HomeService>


    @DELETE("homeservice/{id}")
    suspend fun deleteMyHomeService(
        @Path("id") id: Long
    ): ApiResponse<String>

    @GET("house")
    suspend fun housePage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("keyword") keyword: String
    ): ApiResponse<PageResponse<House>>

    @GET("house/my")
    suspend fun myHousePage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ApiResponse<PageResponse<House>>

    @Multipart
    @POST("house")
    suspend fun saveHouse(
        @Part file: List<MultipartBody.Part>,
        @Query("detail") detail: String
    ): ApiResponse<House>

    @DELETE("house/{id}")
    suspend fun deleteMyHouse(
        @Path("id") id: String
    ): ApiResponse<String>

    @GET("house/{id}")
    suspend fun selectHouse(
        @Path("id") id: Long,
    ): ApiResponse<House>

    @GET("secondhand")
    suspend fun usedPage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("keyword") keyword: String
    ): ApiResponse<PageResponse<Used>>

    @GET("secondhand/my")
    suspend fun myUsedPage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): ApiResponse<PageResponse<Used>>

    @GET("secondhand/{id}")
    suspend fun selectUsed(
        @Path("id") id: Long,
    ): ApiResponse<Used>

    @Multipart
    @POST("secondhand")
    suspend fun saveUsed(
        @Part file: List<MultipartBody.Part>,
        @Query("content") content: String,
        @Query("category") category: Int
    ): ApiResponse<Used>

    @DELETE("secondhand/{id}")
    suspend fun deleteMyUsed(
        @Path("id") id: Long
    ): ApiResponse<String>

    @GET("phone")
    suspend fun hotlinePage(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("keyword") keyword: String
    ): ApiResponse<PageResponse<Hotline>>


    @GET("version")
    suspend fun checkVersion(): ApiResponse<AppVersion>


    /**
     * The phone number is sent in the query string of a GET request, and the envelope holds a
     * String.
     */
    @GET("sms/send")
    suspend fun sendSms(
        @Query("phone") phone: String
    ): ApiResponse<String>

    /**
     * The phone and code go together as query parameters, and the outcome comes back as an
     * SmsResponse.
     */
    @GET("sms/check")
    suspend fun checkSms(
        @Query("phone") phone: String, @Query("code") code: String
    ): ApiResponse<SmsResponse>

    /**
     * The UserParams object is serialized into the request body by the Retrofit converter.
     */
    @POST("password")
    suspend fun resetPassword(
        @Body user: UserParams
    ): ApiResponse<User>

    @GET
    @Streaming
    suspend fun downloadApk(@Url url: String): ResponseBody
}
