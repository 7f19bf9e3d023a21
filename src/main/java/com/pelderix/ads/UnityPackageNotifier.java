/*
 * The package for placementId is read from UnityAdsProvider.adIdMap and passed straight to
 * onPackageName, without any null check.
 */
package com.pelderix.ads;

/** Hands a Unity placement's promoted package, as recorded in UnityAdsProvider.adIdMap, to the callback. */
class UnityPackageNotifier {
    static void notifyPackageName(String placementId, PackageNameCallback callback) {
        callback.onPackageName(UnityAdsProvider.adIdMap.get(placementId));
    }
}
