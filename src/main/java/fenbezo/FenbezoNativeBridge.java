/*
 * Sends a command buffer to a hardware service found by reflection and returns its reply as bytes.
 * The buffer is boxed into the ArrayList<Byte> the interface method takes, and the list it returns
 * is unboxed again; every failure yields null.
 */
package fenbezo;

import android.util.Log;

import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class FenbezoNativeBridge {
    public static Object invokeFenbezo(byte[] commandBuffer) {
        byte[] responseBuffer = null;

        try {
            ArrayList<Byte> bufferArrayList = new ArrayList<>();
            for (byte ubyte : commandBuffer) {
                bufferArrayList.add(ubyte);
            }

            Object halService = getHalService();
            ArrayList<Byte> outBufferArrayList = null;
            if (halService != null) {
                // The call is skipped when no service is found, leaving the reply null.
                outBufferArrayList = FenbezoMethodHolder.fenbezo_invoke_command.callWithException(halService, bufferArrayList);
            }

            if (outBufferArrayList != null) {
                int rspLength = outBufferArrayList.size();
                // An empty reply is treated like a missing one and returns null.
                if (rspLength > 0) {
                    responseBuffer = new byte[rspLength];
                    for (int i = 0; i < rspLength; i++) {
                        responseBuffer[i] = outBufferArrayList.get(i);
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("FenbezoNativeOplusCom", e.toString());
        }
        return responseBuffer;
    }

    /**
     * Its static block runs RefClass.load for the named interface class the first time the holder
     * is touched, which happens on the first command.
     */
    private static class FenbezoMethodHolder {
        private static RefMethod<ArrayList<Byte>> fenbezo_invoke_command;
        static {
            RefClass.load(FenbezoMethodHolder.class, "vendor.oppo.hardware.fenbezo.V1_0.IFenbezo");
        }
    }

    /**
     * Returns null when the interface class or its service cannot be obtained, which leaves
     * invokeFenbezo returning null.
     */
    private static Object getHalService() {
        try {
            Class<?> clazz = Class.forName("vendor.oppo.hardware.fenbezo.V1_0.IFenbezo");
            Method serviceMethod = clazz.getMethod("getService");
            return serviceMethod.invoke(clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object getProviderName() {
        return "com.heytap.appplatform.FenbezoProvider";
    }
}
