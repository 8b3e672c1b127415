/*
 * Sends the same byte payload through newCall to four kinds of target: a component handler
 * registered in-process, a remote binder registered with the router, a binder whose methods throw
 * RemoteException, and a name with nothing registered. Working handlers echo the "PARAMS_KEY"
 * bytes back under "result". A matching array therefore shows the request bundle reached the
 * handler and the response came back. Each route is checked with both execute and asyncExecute.
 */
package com.oplus.epona;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EponaCallTest {
    private static final byte[] PAYLOAD = {1, 2, 3};

    private static Request request(String component) {
        return new Request.Builder().setComponentName(component).withByteArray("PARAMS_KEY", PAYLOAD).build();
    }

    /**
     * Copies the request's "PARAMS_KEY" bytes into a new bundle under "result", the key every
     * assert reads.
     */
    private static Response echo(Request request) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("result", request.getBundle().getByteArray("PARAMS_KEY"));
        return Response.newResponse(bundle);
    }

    /**
     * The one-element array lets the lambda store the response; out[0] is read as soon as
     * asyncExecute returns, so it is null unless the callback has already run by then.
     */
    private static Response asyncResult(Call call) {
        Response[] out = new Response[1];
        call.asyncExecute(response -> out[0] = response);
        return out[0];
    }

    @Test
    public void localComponentHandlerAnswers() {
        Router.registerComponent("test.local", new ComponentHandler() {
            @Override
            public Response call(Request request) {
                return echo(request);
            }

            @Override
            public void asyncCall(Request request, Call$Callback callback) {
                callback.onReceive(echo(request));
            }
        });
        assertArrayEquals(PAYLOAD, Epona.newCall(request("test.local")).execute().getBundle().getByteArray("result"));
        assertArrayEquals(PAYLOAD, asyncResult(Epona.newCall(request("test.local"))).getBundle().getByteArray("result"));
    }

    @Test
    public void remoteBinderAnswersThroughRemoteTransfer() {
        // This route goes through the router instance with an IRemoteTransfer stub, whose async
        // path answers through ITransferCallback rather than a local callback.
        Router.getInstance().registerRemoteBinder("test.remote", new IRemoteTransfer.Stub() {
            @Override
            public Response call(Request request) {
                return echo(request);
            }

            @Override
            public void asyncCall(Request request, ITransferCallback callback) throws RemoteException {
                callback.onReceive(echo(request));
            }
        });
        assertArrayEquals(PAYLOAD, Epona.newCall(request("test.remote")).execute().getBundle().getByteArray("result"));
        assertArrayEquals(PAYLOAD, asyncResult(Epona.newCall(request("test.remote"))).getBundle().getByteArray("result"));
    }

    @Test
    public void remoteExceptionAndUnknownComponentGiveErrorResponse() {
        // Both methods throw, so the sync and async paths each meet the RemoteException; the
        // asserts require a Response with isSuccessful false instead of an exception reaching the
        // caller.
        Router.getInstance().registerRemoteBinder("test.broken", new IRemoteTransfer.Stub() {
            @Override
            public Response call(Request request) throws RemoteException {
                throw new RemoteException("gone");
            }

            @Override
            public void asyncCall(Request request, ITransferCallback callback) throws RemoteException {
                throw new RemoteException("gone");
            }
        });
        assertFalse(Epona.newCall(request("test.broken")).execute().isSuccessful());
        assertFalse(asyncResult(Epona.newCall(request("test.broken"))).isSuccessful());
        Response unknown = Epona.newCall(request("test.unknown")).execute();
        assertFalse(unknown.isSuccessful());
        // For an unregistered name the response still carries a bundle, since getBundle is
        // dereferenced here, but that bundle has no "result" entry.
        assertSame(null, unknown.getBundle().getByteArray("result"));
    }
}
