package com.mopub.common;

/**
 * Stand-in for MoPub's per-network mediation settings; the app passes none.
 */
public interface MediationSettings {
}
