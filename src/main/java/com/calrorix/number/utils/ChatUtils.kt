/*
 * Answers number-information queries that arrive over gRPC. initGrpc must be called once to
 * register a listener. For each packed RequestChat, the listener Base64-decodes requestData into a
 * Parcel and rebuilds a RequestData from it. It then calls NumberInfoUtils.queryNumberInfo and
 * sends the result back inside a ResponseChat, marshalled to a parcel and Base64-encoded by the
 * same scheme. Any unsupported request, empty result or thrown error produces a ResponseChat whose
 * result is "query fail" instead.
 */
package com.calrorix.number.utils

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import com.google.protobuf.Any
import com.oplus.grpc.GrpcManager
import com.calrorix.number.GrpcInfo
import com.calrorix.number.entrys.RecognitionNumber
import com.calrorix.number.entrys.RequestData

object ChatUtils {
    const val TAG = "ChatUtils"

    @JvmStatic
    fun initGrpc(context: Context) {
        try {
            // If registration throws, the error is only logged at info level and no listener is
            // installed.
            GrpcManager.registerQueryListener(context, object : GrpcManager.QueryListener {
                override fun onQuery(
                    context: Context,
                    request: Any
                ): Any? {
                    var recognitionNumberMarshall: String?
                    try {
                        // A request of any other message type skips all decoding and falls through
                        // to the failure reply.
                        if (request.`is`(GrpcInfo.RequestChat::class.java)) {
                            val requestChat = request.unpack(
                                GrpcInfo.RequestChat::class.java
                            )
                            val requestData = unmarshall(
                                requestChat.requestData,
                                RequestData.CREATOR
                            )
                            if (requestData != null) {
                                val recognitionNumber = NumberInfoUtils.queryNumberInfo(
                                    context,
                                    requestData
                                )
                                // A null or non-Parcelable result fails this check and also falls
                                // through to the failure reply.
                                if (recognitionNumber is Parcelable) {
                                    recognitionNumberMarshall =
                                        marshall(recognitionNumber)
                                    return Any.pack(
                                        GrpcInfo.ResponseChat.newBuilder()
                                            .setResult(recognitionNumberMarshall).build()
                                    )
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        Log.e(TAG, "error = $e")
                    }
                    // Reached on every unsuccessful path, including errors caught above, so
                    // onQuery never returns null.
                    recognitionNumberMarshall = "query fail"
                    return Any.pack(
                        GrpcInfo.ResponseChat.newBuilder()
                            .setResult(recognitionNumberMarshall).build()
                    )
                }
            })
        } catch (e: Throwable) {
            Log.i(TAG, "e = $e")
        }
    }

    /**
     * Writes the parcelable into a parcel and returns its bytes as Base64.
     */
    @JvmStatic
    private fun marshall(parcelable: Parcelable): String {
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        // The bytes are copied out before recycle, so the returned data outlives the pooled
        // parcel.
        val data = parcel.marshall()
        parcel.recycle()
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    /**
     * Decodes Base64 bytes into a parcel positioned at its start.
     */
    @JvmStatic
    private fun unmarshall(str: String?): Parcel? {
        val data = Base64.decode(str, Base64.DEFAULT)
        val parcel = Parcel.obtain()
        parcel.unmarshall(data, 0, data.size)
        // After unmarshall the position sits at the end of the data, so without this reset
        // createFromParcel would read from the end.
        parcel.setDataPosition(0)
        return parcel
    }

    @JvmStatic
    private fun unmarshall(
        str: String?,
        creator: Parcelable.Creator<RequestData>
    ): RequestData? {
        // The parcel is recycled only after createFromParcel has finished reading it.
        val parcel = unmarshall(str)
        val result = creator.createFromParcel(parcel)
        parcel?.recycle()
        return result
    }
}
