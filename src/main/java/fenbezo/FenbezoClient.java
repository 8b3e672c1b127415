package fenbezo;

import android.os.Bundle;

import com.oplus.epona.Epona;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

import engine.SecureEngineException;

import platform.PlatformFeatures;

public class FenbezoClient {
    private static String providerName;

    static {
        // The provider name is fixed once, when the class is loaded.
        if (PlatformFeatures.isOplusRom()) {
            providerName = "com.oplus.appplatform.FenbezoProvider";
        } else {
            providerName = (String) getProviderName();
        }
    }

    private static Object callNativeBridge(byte[] commandBuffer) {
        return FenbezoNativeBridge.invokeFenbezo(commandBuffer);
    }

    private static Object getProviderName() {
        return FenbezoNativeBridge.getProviderName();
    }

    /**
     * The provider call is tried first, the hardware service second, and SecureEngineException is
     * thrown when neither is available. Both routes can return null: the first on an unsuccessful
     * response, the second on any failure.
     */
    public static byte[] runFenbezo(byte[] commandBuffer) throws SecureEngineException {
        if (PlatformFeatures.isEponaAvailable()) {
            Request request = new Request.Builder().setComponentName(providerName).withByteArray("PARAMS_KEY", commandBuffer).build();
            Response response = Epona.newCall(request).execute();
            if (response.isSuccessful()) {
                Bundle data = response.getBundle();
                return data.getByteArray("result");
            }
            return null;
        } else if (PlatformFeatures.isHalAvailable()) {
            return (byte[]) callNativeBridge(commandBuffer);
        } else {
            throw new SecureEngineException();
        }
    }
}
