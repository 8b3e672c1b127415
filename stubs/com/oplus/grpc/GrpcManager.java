/*
 * Stand-in for the OEM gRPC host that routes other apps' RouteChat streams to this app: serves
 * RouteChat on an in-process server named SERVER_NAME and hands each message to the registered
 * listener; a non-null answer goes back on the stream.
 */
package com.oplus.grpc;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.Any;

import io.grpc.Server;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;

public final class GrpcManager {
    public static final String SERVER_NAME = "RouteChat";
    private static final String TAG = "GrpcManager";
    private static Server sServer;

    public interface QueryListener {
        Any onQuery(Context context, Any request);
    }

    private GrpcManager() {
    }

    public static synchronized void registerQueryListener(Context context, QueryListener listener) {
        if (sServer != null) {
            sServer.shutdownNow();
        }
        try {
            sServer = InProcessServerBuilder.forName(SERVER_NAME)
                    .addService(new RouteChatService(context, listener))
                    .build()
                    .start();
        } catch (IOException e) {
            throw new IllegalStateException("RouteChat server did not start", e);
        }
        Log.i(TAG, "RouteChat served in process as " + SERVER_NAME);
    }

    private static final class RouteChatService extends RouteChatGrpc.RouteChatImplBase {
        private final Context mContext;
        private final QueryListener mListener;

        RouteChatService(Context context, QueryListener listener) {
            mContext = context;
            mListener = listener;
        }

        @Override
        public StreamObserver<Any> chat(StreamObserver<Any> responseObserver) {
            return new StreamObserver<Any>() {
                @Override
                public void onNext(Any request) {
                    Any answer = mListener.onQuery(mContext, request);
                    if (answer != null) {
                        responseObserver.onNext(answer);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    Log.w(TAG, "chat stream error " + t);
                }

                @Override
                public void onCompleted() {
                    responseObserver.onCompleted();
                }
            };
        }
    }
}
