/*
 * Runs one asynchronous OkHttp request for each createRequest call and streams its outcome to
 * native code through the external callbacks, each tagged with the caller's request id.
 * createRequest builds the request, with an optional Basic Authorization header, and enqueues it
 * with the new HttpRequest as its callback. onResponse or onFailure therefore runs later on an
 * OkHttp thread. onResponse first reports the status and headers, then sends the body in chunks
 * and ends with connectionFinished, while onFailure maps the exception to one of three failure
 * callbacks. All requests share one lazily built client, and each request derives its own client
 * from it only to apply its connect timeout.
 */
package com.gallador.ogk

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okio.ByteString.Companion.toByteString

class HttpRequest() : Callback {

    private var request: Request? = null
    /**
     * createRequest sets this before the call is enqueued, so the callbacks see the caller's id.
     */
    private var requestId: Int = -1

    companion object {
        private var defaultClient: OkHttpClient? = null

        private fun getHttpClient(): OkHttpClient {
            // The client is built on first use with a 60 second read timeout, which every derived
            // client inherits.
            if (defaultClient == null) {
                defaultClient = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()
            }
            return defaultClient!!
        }

        @JvmStatic
        fun createRequest(
            id: Int,
            url: String,
            method: String,
            mediaType: String,
            body: String,
            headers: Array<String>,
            basicAuth: Boolean,
            credentials: String,
            connectTimeout: Int
        ):
                HttpRequest {
            val wrapper = HttpRequest()
            wrapper.requestId = id

            // Methods that may not carry a body, such as GET, get null and the body string is
            // ignored; if the media type string does not parse, the body is sent with no content
            // type.
            val requestBody = if (!HttpMethod.permitsRequestBody(method)) null else
                body.toRequestBody(mediaType.toMediaTypeOrNull())

            // The headers array must alternate names and values, e.g. ["Accept", "text/plain"];
            // headersOf throws on an odd count.
            var requestHeaders = Headers.Builder()
                .addAll(headersOf(*headers))
                .build()

            if (basicAuth) {
                try {
                    // Credentials are encoded as ISO-8859-1 bytes and then as Base64; e.g.
                    // "user:pass" gives "Basic dXNlcjpwYXNz".
                    var authString =
                        "Basic " + (credentials.toByteArray(charset("ISO-8859-1"))).toByteString(0)
                            .base64()
                    // add appends, so an Authorization header supplied by the caller stays next to
                    // this one rather than being replaced.
                    requestHeaders = requestHeaders.newBuilder()
                        .add("Authorization", authString)
                        .build()
                } catch (e: UnsupportedEncodingException) {
                }
            }

            val request = Request.Builder()
                .method(method, requestBody)
                .url(url)
                .headers(requestHeaders)
                .build()

            wrapper.request = request

            // connectTimeout is in seconds, and OkHttp treats 0 as no timeout.
            val client =
                getHttpClient().newBuilder().connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
                    .build()
            // enqueue returns at once, so the wrapper is returned while the call is still in
            // flight.
            client.newCall(request).enqueue(wrapper)
            return wrapper
        }
    }

    /// Native callback interface
    external fun connectionCreated(
        requestId: Int,
        responseCode: Int,
        keys: Array<String>,
        values: Array<String>
    )

    external fun dataReceived(
        requestId: Int,
        buffer: ByteArray,
        length: Long
    )

    external fun connectionFinished(
        requestId: Int
    )

    external fun connectionFailedTimeout(
        requestId: Int
    )

    external fun connectionFailedServerDidNotRespond(
        requestId: Int
    )

    external fun connectionFailedInvalidHost(
        requestId: Int
    )

    external fun connectionFailedUnknown(
        requestId: Int
    )

    override fun onFailure(call: Call, e: IOException) {
        if (e is SocketTimeoutException) {
            connectionFailedTimeout(requestId)
        } else if (e is UnknownHostException) {
            connectionFailedInvalidHost(requestId)
        } else {
            connectionFailedUnknown(requestId)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Names and values go out as parallel arrays, so index i of each belongs to the same
        // header, and repeated names stay separate entries.
        var headersKeys: Array<String> = Array(response.headers.size) { _ -> "" }
        var headersValues: Array<String> = Array(response.headers.size) { _ -> "" }
        for (i in 0 until response.headers.size) {
            headersKeys[i] = response.headers.name(i)
            headersValues[i] = response.headers.value(i)
        }
        // This runs for every status code, including error codes; native code judges the status.
        connectionCreated(requestId, response.code, headersKeys, headersValues)

        val READ_BUFFER_SIZE = 1024
        // One buffer is reused for every chunk, so native code has to copy the first readLen bytes
        // before dataReceived returns.
        val readBuffer: ByteArray = ByteArray(READ_BUFFER_SIZE)
        val stream = response.body!!.byteStream()
        var readLen: Long = 0

        while (true) {
            try {
                // A short read passes only its own length; e.g. reading 300 bytes calls
                // dataReceived with 300, and the rest of the buffer holds bytes from earlier
                // chunks.
                readLen =
                    (stream.read(readBuffer)).toLong() // returns bytes in buffer, or -1 at EOF
            } catch (e: IOException) {
                // A read error here comes after connectionCreated and possibly some dataReceived
                // calls, so native code may see headers and partial data before the failure.
                connectionFailedUnknown(
                    requestId
                )
                response.body!!.close();
                return
            }

            if (readLen == -1L) // EOF
            {
                response.body!!.close()
                connectionFinished(requestId)
                return
            } else {
                dataReceived(requestId, readBuffer, readLen)
            }
        }
    }
}
