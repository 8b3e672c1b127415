/*
 * Defines a gRPC service named RouteChat with one bidirectional streaming method, chat, whose
 * requests and responses are both protobuf Any messages. getChatMethod and getServiceDescriptor
 * build their descriptors lazily and cache them, and the service descriptor embeds the chat
 * method. A server subclasses RouteChatImplBase and overrides chat; bindService registers that
 * method through MethodHandlers, which routes each new call to chat by method id.
 */
package com.oplus.grpc;

import com.google.protobuf.Any;

import io.grpc.BindableService;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import io.grpc.protobuf.ProtoUtils;

public final class RouteChatGrpc {
  private static final int METHODID_CHAT = 0;

  /**
   * Both descriptor fields are volatile and are filled under the class lock after a re-check, so
   * each is built at most once even when threads race.
   */
  private static volatile ServiceDescriptor serviceDescriptor;

  private static volatile MethodDescriptor<Any, Any> chatMethod;

  private RouteChatGrpc() {
  }

  public static MethodDescriptor<Any, Any> getChatMethod() {
    // Copying the volatile field into a local keeps the fast path to a single read once the
    // descriptor exists.
    MethodDescriptor<Any, Any> getChatMethod = chatMethod;
    if (getChatMethod == null) {
      synchronized (RouteChatGrpc.class) {
        getChatMethod = chatMethod;
        if (getChatMethod == null) {
          // The full method name joins service and method with a slash, giving RouteChat/chat, and
          // both marshallers read and write Any messages.
          getChatMethod = chatMethod = MethodDescriptor.<Any, Any>newBuilder()
              .setType(MethodDescriptor.MethodType.BIDI_STREAMING).setFullMethodName( MethodDescriptor
                  .generateFullMethodName("RouteChat", "chat")).setSampledToLocalTracing(
                  true).setRequestMarshaller(ProtoUtils
                  .marshaller(Any.getDefaultInstance()))
              .setResponseMarshaller(ProtoUtils
                  .marshaller(Any.getDefaultInstance()))
              .setSchemaDescriptor(new RouteChatMethodDescriptorSupplier("chat"))
              .build();
        }
      }
    }
    return getChatMethod;
  }

  public static ServiceDescriptor getServiceDescriptor() {
    ServiceDescriptor local = serviceDescriptor;
    if (local == null) {
      synchronized (RouteChatGrpc.class) {
        local = serviceDescriptor;
        if (local == null) {
          // SERVICE_NAME is a compile-time constant, so declaring it lower in the class does not
          // leave it unset here.
          serviceDescriptor = local = ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new RouteChatFileDescriptorSupplier())
              .addMethod( getChatMethod())
              .build();
        }
      }
    }
    return local;
  }

  private static abstract class RouteChatBaseDescriptorSupplier {
  }

  private static final class RouteChatFileDescriptorSupplier
      extends RouteChatBaseDescriptorSupplier {
    RouteChatFileDescriptorSupplier() {}
  }

  private static final class RouteChatMethodDescriptorSupplier
      extends RouteChatBaseDescriptorSupplier {
    private final String methodName;

    RouteChatMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }
  }

  private static final class MethodHandlers<Req, Resp> implements
      ServerCalls.BidiStreamingMethod<Req, Resp>,
      ServerCalls.ClientStreamingMethod<Req, Resp> {
    private final RouteChatImplBase serviceImpl;

    private final int methodId;

    MethodHandlers(RouteChatImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public StreamObserver<Req> invoke(
        StreamObserver<Resp> responseObserver) {
      // bindService only ever passes METHODID_CHAT, and any other id throws AssertionError.
      switch (methodId) {
        case METHODID_CHAT:
          // The unchecked casts hold because bindService creates the handler with Any for both
          // type parameters.
          return ((StreamObserver<Req>) serviceImpl.chat(
              (StreamObserver<Any>) responseObserver));
        default:
          throw new AssertionError();
      }
    }
  }

  public static abstract class RouteChatImplBase implements BindableService {
    public StreamObserver<Any> chat(
        StreamObserver<Any> responseObserver) {
      // Without an override, each call is answered with an UNIMPLEMENTED status.
      return ServerCalls.asyncUnimplementedStreamingCall(getChatMethod(), responseObserver);
    }

    @Override public final ServerServiceDefinition bindService() {
      return ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod( getChatMethod(),
          ServerCalls.asyncBidiStreamingCall(
              new MethodHandlers<
                  Any,
                  Any>(
                  this, METHODID_CHAT)))
          .build();
    }
  }

  private static final String SERVICE_NAME = "RouteChat";
}
