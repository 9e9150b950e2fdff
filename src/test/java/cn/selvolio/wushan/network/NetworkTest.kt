/*
 * Robolectric tests that run the app's repositories over Retrofit against the server that
 * TestServer.api() points at, and check the NetworkResult each call ends with. Each repository
 * call returns a flow: runBlocking runs the test body, and last() waits for the flow to finish and
 * keeps only its final emission. Tests that need a session call TestServer.login first, each with
 * its own mobile number, so the accounts they create on the server do not clash.
 */
package cn.selvolio.wushan.network

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import cn.selvolio.wushan.TestServer
import cn.selvolio.wushan.api.ApiService
import cn.selvolio.wushan.model.User
import cn.selvolio.wushan.model.UserParams
import cn.selvolio.wushan.repository.HomeTabRepository
import cn.selvolio.wushan.repository.MyUsedRepository
import cn.selvolio.wushan.repository.UsedRepository
import cn.selvolio.wushan.repository.UserRepository
import cn.selvolio.wushan.utils.TokenManager
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun privacyConsentIsPendingOnAFreshInstall() {
        assertEquals(true, TokenManager.getPrivacy(context))
    }

    @Test
    fun theSavedTokenGoesWithEachRequest() = runBlocking {
        val users = UserRepository(TestServer.api())
        val loggedOut = users.isLogin().last() as NetworkResult.Error
        assertEquals(10020, loggedOut.code)
        // The same isLogin call that failed above must now succeed and report the id that login
        // returned, which shows the token saved by login is what identifies the user.
        val id = TestServer.login(context, "13800000001")
        assertEquals(id, (users.isLogin().last() as NetworkResult.Success).data.id)
    }

    @Test
    fun safeApiCallMapsEachKindOfAnswer() = runBlocking {
        val users = UserRepository(TestServer.api())
        TestServer.login(context, "13800000002")
        // The password is set first because the server's login refuses an account whose password
        // hash is still empty.
        users.resetPassword(UserParams("secret1")).last()
        val ok = users.login(User("", 0, "13800000002", "", "", "secret1")).last()
        assertEquals("13800000002", (ok as NetworkResult.Success).data.mobile)
        // The wrong password makes the server throw its Fail, which must come back as an Error
        // with a non-zero code and a non-empty message.
        val refused = users.login(User("", 0, "13800000002", "", "", "wrong")).last() as NetworkResult.Error
        assertTrue(refused.code != 0 && !refused.message.isNullOrEmpty())
        // homeTab is not served: an HTTP error keeps its status
        assertEquals(404, (HomeTabRepository(TestServer.api()).selectTab().last() as NetworkResult.Error).code)
        // Nothing normally listens on port 1 of localhost, so the call fails while connecting and
        // safeApiCall must turn that into its connection-failure message.
        val closed = Retrofit.Builder().baseUrl("http://localhost:1/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
        assertEquals("网络连接失败", (UserRepository(closed).isLogin().last() as NetworkResult.Error).message)
    }

    @Test
    fun repositoriesCreateListSearchAndDeleteOnTheServer() = runBlocking {
        TestServer.login(context, "13800000003")
        val used = UsedRepository(TestServer.api())
        val image = MultipartBody.Part.createFormData("file", "0.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/*".toMediaType()))
        // The content goes out URL-encoded; the server reads it with qDecodedTwice, and the saved
        // post must hold the plain text again.
        val saved = used.save(listOf(image), URLEncoder.encode("九成新 自行车", "UTF-8"), 1).last() as NetworkResult.Success
        assertEquals("九成新 自行车", saved.data.content)
        // The server's search lowercases the keyword and keeps posts whose text contains it, so
        // this keyword matches the post's content; loadData(1, 20) asks for the first page of up
        // to 20 items.
        val found = used.getPagingSource("自行车").loadData(1, 20) as NetworkResult.Success
        assertEquals(listOf(saved.data.id), found.data.list.map { it.id })
        // 下载接口取回文件本身，不当作 JSON 解析
        assertEquals(listOf<Byte>(1, 2, 3), TestServer.api().downloadApk(saved.data.images).bytes().toList())
        assertTrue((used.getPagingSource("沙发").loadData(1, 20) as NetworkResult.Success).data.list.none { it.id == saved.data.id })
        // The server deletes a post only for its owner, so this succeeds because the same login
        // created it.
        assertTrue(MyUsedRepository(TestServer.api()).deleteMyUsed(saved.data.id).last() is NetworkResult.Success)
        // After the delete, nothing may match the keyword, so no other post containing it may
        // exist on the server.
        assertTrue((used.getPagingSource("自行车").loadData(1, 20) as NetworkResult.Success).data.list.isEmpty())
    }
}
