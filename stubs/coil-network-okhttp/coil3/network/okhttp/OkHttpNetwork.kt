// Stand-in for Coil's coil-network-okhttp (no Android build of it is served by the registry): only what lets the
// app's ImageLoader fetch http(s) URLs, a NetworkClient over OkHttp handed to Coil's own NetworkFetcher.Factory and
// registered through META-INF/services/coil3.util.FetcherServiceLoaderTarget, as Coil's network libraries do.
package coil3.network.okhttp

import coil3.Uri
import coil3.annotation.ExperimentalCoilApi
import coil3.annotation.InternalCoilApi
import coil3.network.NetworkClient
import coil3.network.NetworkFetcher
import coil3.network.NetworkHeaders
import coil3.network.NetworkRequest
import coil3.network.NetworkResponse
import coil3.network.NetworkResponseBody
import coil3.util.FetcherServiceLoaderTarget
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer

/** Runs Coil's network requests with [client]. */
class OkHttpNetworkClient(private val client: OkHttpClient) : NetworkClient {
    override suspend fun <T> executeRequest(request: NetworkRequest, block: suspend (NetworkResponse) -> T): T {
        val body = request.body?.let { Buffer().apply { it.writeTo(this) }.readByteString().toRequestBody() }
        val headers = Headers.Builder()
        request.headers.asMap().forEach { (name, values) -> values.forEach { headers.add(name, it) } }
        val call = client.newCall(
            Request.Builder().url(request.url).headers(headers.build()).method(request.method, body).build()
        )
        return call.execute().use { response ->
            val responseHeaders = NetworkHeaders.Builder()
            response.headers.forEach { (name, value) -> responseHeaders.add(name, value) }
            block(
                NetworkResponse(
                    code = response.code,
                    requestMillis = response.sentRequestAtMillis,
                    responseMillis = response.receivedResponseAtMillis,
                    headers = responseHeaders.build(),
                    body = response.body?.let { NetworkResponseBody(it.source()) },
                    delegate = response,
                )
            )
        }
    }
}

/** Registers the network fetcher for http(s) URIs with every ImageLoader. */
@OptIn(InternalCoilApi::class, ExperimentalCoilApi::class)
class OkHttpFetcherServiceLoaderTarget : FetcherServiceLoaderTarget<Uri> {
    override fun factory() = NetworkFetcher.Factory(networkClient = { OkHttpNetworkClient(OkHttpClient()) })

    override fun type() = Uri::class
}
