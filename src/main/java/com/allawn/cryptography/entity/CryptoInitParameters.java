/*
 * Collects a Context, a map from business name to domain, and a list of SceneInfo through the
 * nested Builder, then hands them out unchanged through getters.
 */
package com.allawn.cryptography.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.SceneInfo;

/**
 * What CryptoFactory.init needs: the context, the server domain of each business and the scenes.
 */
public final class CryptoInitParameters {
    private final Context context;
    private final Map<String, String> domains;
    private final List<SceneInfo> scenes;

    /**
     * The instance takes the builder's collections by reference. It shares that map and list with
     * the builder until a later setter on the builder swaps in a fresh copy.
     */
    private CryptoInitParameters(Builder builder) {
        this.context = builder.context;
        this.domains = builder.domains;
        this.scenes = builder.scenes;
    }

    public Context getContext() {
        return context;
    }

    public Map<String, String> getDomains() {
        // Returns the held map itself, not a copy, so edits made through it are seen by every
        // later caller.
        return domains;
    }

    public List<SceneInfo> getScenes() {
        return scenes;
    }

    public static final class Builder {
        private final Context context;
        /**
         * The collections start empty, so building without any setter still gives non-null
         * collections.
         */
        private Map<String, String> domains = new HashMap<>();
        private List<SceneInfo> scenes = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Business name -> server domain. */
        public Builder setDomains(Map<String, String> domains) {
            // The argument is copied, so later edits to the caller's map do not reach the builder.
            // A null map throws NullPointerException here.
            this.domains = new HashMap<>(domains);
            return this;
        }

        public Builder setScenes(List<SceneInfo> scenes) {
            this.scenes = new ArrayList<>(scenes);
            return this;
        }

        public CryptoInitParameters build() {
            return new CryptoInitParameters(this);
        }
    }
}
