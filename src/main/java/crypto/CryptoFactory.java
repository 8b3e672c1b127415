package crypto;

import com.allawn.cryptography.entity.CryptoInitParameters;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.CryptoValue;
import storage.BizStorageContext;

/**
 * Entry point of the crypto SDK: init builds one storage per business (its domain, the scenes,
 * its keys); createSession hands out a CryptoSession over it.
 */
public final class CryptoFactory {
    private static final Map<String, BizStorageContext> storages = new ConcurrentHashMap<>();

    private CryptoFactory() {
    }

    /** (Re)builds the storage of each business named in the parameters. */
    public static void init(CryptoInitParameters parameters) {
        for (Map.Entry<String, String> domain : parameters.getDomains().entrySet()) {
            storages.put(domain.getKey(), new BizStorageContext(parameters.getContext(), domain.getKey(),
                    domain.getValue(), parameters.getScenes()));
        }
    }

    public static void setDomain(String bizName, String domain) {
        BizStorageContext storage = storages.get(bizName);
        if (storage != null) {
            storage.setDomain(domain);
        }
    }

    /** byScene: the CryptoValue of each scene the session uses, by scene name. */
    public static CryptoSession createSession(String bizName, Map<String, CryptoValue> byScene) {
        BizStorageContext storage = storages.get(bizName);
        if (storage == null) {
            throw new CryptoException("CryptoFactory is not initialized for " + bizName);
        }
        return new CryptoSession(bizName, storage, byScene);
    }

    public static void releaseSession(CryptoSession session) {
        if (session != null) {
            session.release();
        }
    }
}
