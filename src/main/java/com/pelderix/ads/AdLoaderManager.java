/*
 * Builds ordered lists of ad-network adapters for native, interstitial and video formats, plus a
 * one-element list for an interactive format. Each list builder asks AdLog for sorted placements
 * and falls back to default placements when none come back. It then walks the list, maps each
 * placement's network-type string to an adapter through a switch on its hash code followed by an
 * equals check, and stamps each adapter with the placement's position. A null placement gets the
 * format's default adapter, and unknown or unavailable types are skipped. One eagerly built
 * instance is shared through getInstance, and the static counters guardA and guardB are rewritten
 * by every method, so their state is shared by all callers and threads.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norlanex.mdt.sdk.shell.AdConfigHelper;

import java.util.ArrayList;
import java.util.List;

public class AdLoaderManager {
    private static int guardA = 0;
    private static int guardB = 1;
    /**
     * Public, static and non-final, so any code can change this value for every user of the class
     * at once.
     */
    public static int unitTimeoutSeconds = 20;
    /**
     * Built when the class loads, so getInstance needs no locking and never has to create an
     * object.
     */
    private static final AdLoaderManager instance = new AdLoaderManager();

    // guardA and guardB are opaque control-flow counters; some parities deliberately fault.
    static {
        guardB = (guardA + 125) % 128;
        if (guardB % 2 == 0) {
            int fault = 47 / 0;
        }
    }

    /**
     * Always returns the same shared instance; the counter updates below change only guardB, never
     * the result.
     */
    public static AdLoaderManager getInstance() {
        guardB = (guardA + 109) % 128;
        if (guardB % 2 == 0) {
        }
        guardB = (guardA + 113) % 128;
        if (guardB % 2 == 0) {
        }
        return instance;
    }

    /**
     * Returns native adapters in placement order, or null when both the sorted and the default
     * placement lists are null or empty. nativeAdLoader.settings is read before anything else, so
     * nativeAdLoader must be non-null; the same loader is handed to every adapter built.
     */
    public List<BaseNativeAdapter> buildSortedAds(Context context, AdConfig adConfig, NativeAdLoader nativeAdLoader) {
        guardA = (guardB + 43) % 128;
        if (guardA % 2 != 0) {
        }
        List<Placement> placements = AdLog.getSortedPlacements(context, adConfig, nativeAdLoader.settings);
        // The fallback runs for a null result and for an empty one alike, and the default list is
        // checked again below because it can also be null or empty.
        if (placements == null || placements.size() == 0) {
            placements = AdLog.getDefaultPlacements(context, adConfig);
        }
        if (placements != null && placements.size() != 0) {
            List<BaseNativeAdapter> arrayList = new ArrayList<>();
            int size = placements.size();
            guardB = (guardA + 119) % 128;
            if (guardB % 2 == 0) {
            }
            int i = 0;
            while (i < size) {
                guardB = (guardA + 39) % 128;
                if (guardB % 2 == 0) {
                }
                Placement placement = placements.get(i);
                // A null entry stands for the format's own default controller, which still takes
                // that slot's index.
                if (placement == null) {
                    BaseNativeAdapter nativeAdController = new NativeAdController(context, adConfig, nativeAdLoader);
                    nativeAdController.setIndex(i);
                    arrayList.add(nativeAdController);
                    guardB = (guardA + 41) % 128;
                    if (guardB % 2 == 0) {
                    }
                } else {
                    String networkType = placement.getNetworkType();
                    // Types that are not available are dropped without any log here, so the result
                    // can be shorter than the placement list.
                    if (AdEventConfig.isAvailable(networkType)) {
                        guardB = (guardA + 47) % 128;
                        // The hash code only picks a case; the equals check inside each case
                        // confirms the exact string, so another string with the same hash leaves
                        // i2 at -1. Example: "8".hashCode() is 56, so case 56 runs, equals matches
                        // and i2 becomes 2.
                        int hashCode = networkType.hashCode();
                        if (guardB % 2 == 0) {
                            int length = ((Object[]) null).length;
                        }
                        int i2 = -1;
                        switch (hashCode) {
                            case 49:
                                if (networkType.equals("1")) {
                                    i2 = 0;
                                }
                                break;
                            case 50:
                                if (networkType.equals("2")) {
                                    i2 = 1;
                                }
                                break;
                            case 56:
                                if (networkType.equals("8")) {
                                    guardA = (guardB + 113) % 128;
                                    if (guardA % 2 != 0) {
                                    }
                                    i2 = 2;
                                }
                                break;
                            default:
                                break;
                        }
                        BaseNativeAdapter baseNativeAdapter;
                        // Only the codes "1", "2" and "8" yield native adapters; any other code
                        // keeps i2 at -1, gives a null adapter and is skipped below.
                        switch (i2) {
                            case 0:
                                baseNativeAdapter = new AdmobNativeAdapter(context, adConfig, placement.getAdUnitId(), nativeAdLoader);
                                guardB = (guardA + 55) % 128;
                                if (guardB % 2 == 0) {
                                }
                                break;
                            case 1:
                                baseNativeAdapter = new FacebookNativeAdapter(context, adConfig, placement.getAdUnitId(), nativeAdLoader);
                                break;
                            case 2:
                                baseNativeAdapter = new MoPubNativeAdapter(context, adConfig, placement.getAdUnitId(), nativeAdLoader);
                                break;
                            default:
                                baseNativeAdapter = null;
                                break;
                        }
                        if (baseNativeAdapter != null) {
                            guardA = (guardB + 63) % 128;
                            if (guardA % 2 == 0) {
                                // The index is the position in the placement list, not in the
                                // result, so skipped entries leave gaps. Example: if entry 1 of
                                // three is unavailable, the result holds adapters with indices 0
                                // and 2.
                                baseNativeAdapter.setIndex(i);
                                arrayList.add(baseNativeAdapter);
                            } else {
                                baseNativeAdapter.setIndex(i);
                                arrayList.add(baseNativeAdapter);
                                int i3 = 99 / 0;
                            }
                        }
                    }
                }
                i++;
            }
            guardB = (guardA + 51) % 128;
            if (guardB % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return arrayList;
        }
        // Reached only when the default list is also null or empty.
        AdLogger.logMessage("sorted_mps empty");
        return null;
    }

    /**
     * Builds interstitial adapters the same way as buildSortedAds, but only a null list returns
     * null here. An empty default list yields an empty result list. interstitialAdAdapter must be
     * non-null because its settings feed the sort.
     */
    public List<AdAdapter> buildAds(Context context, AdConfig adConfig, InterstitialAdAdapter interstitialAdAdapter) {
        List<Placement> placements = AdLog.getSortedPlacements(context, adConfig, interstitialAdAdapter.settings);
        if (placements != null) {
            guardB = (guardA + 53) % 128;
            if (guardB % 2 == 0) {
            }
        }
        if (placements == null || placements.size() == 0) {
            placements = AdLog.getDefaultPlacements(context, adConfig);
        }
        // An empty non-null list passes this check, so the loop does not run and an empty list is
        // returned.
        if (placements != null) {
            List<AdAdapter> arrayList = new ArrayList<>();
            int size = placements.size();
            guardA = (guardB + 83) % 128;
            if (guardA % 2 != 0) {
            }
            int i = 0;
            while (i < size) {
                Placement placement = placements.get(i);
                // A null placement becomes the default interstitial adapter, built from adConfig
                // and the caller without any unit id.
                if (placement == null) {
                    AdAdapter adtInterstitial = new AdtInterstitial(adConfig, interstitialAdAdapter);
                    adtInterstitial.setIndex(i);
                    arrayList.add(adtInterstitial);
                } else {
                    String networkType = placement.getNetworkType();
                    if (AdEventConfig.isAvailable(networkType)) {
                        guardA = (guardB + 9) % 128;
                        int hashCode = networkType.hashCode();
                        if (guardA % 2 != 0) {
                            int i5 = 17 / 0;
                        }
                        int i2 = -1;
                        // Eight codes are recognised here: "1", "2", "3", "4", "7", "8", "10" and
                        // "11". Two-character codes hash as first char times 31 plus second, so
                        // "10" gives 49 * 31 + 48 = 1567 and "11" gives 1568.
                        switch (hashCode) {
                            case 49:
                                if (networkType.equals("1")) {
                                    guardA = (guardB + 41) % 128;
                                    if (guardA % 2 != 0) {
                                    }
                                    i2 = 0;
                                    guardA = (guardB + 3) % 128;
                                }
                                break;
                            case 50:
                                if (networkType.equals("2")) {
                                    i2 = 1;
                                }
                                break;
                            case 51:
                                if (networkType.equals("3")) {
                                    guardB = (guardA + 45) % 128;
                                    // For "3" the adapter depends on the parity of guardB after
                                    // this update. Example: with guardA at 0, guardB becomes 45,
                                    // which is odd, so i2 is 4; an even value would give 5.
                                    i2 = guardB % 2 == 0 ? 5 : 4;
                                }
                                break;
                            case 52:
                                if (networkType.equals("4")) {
                                    i2 = 6;
                                    guardB = (guardA + 47) % 128;
                                }
                                break;
                            case 55:
                                if (networkType.equals("7")) {
                                    guardA = (guardB + 37) % 128;
                                    // For "7" the choice is between 4 and 3 depending on the
                                    // parity of guardA, so this code and "3" can map to the same
                                    // adapter.
                                    i2 = guardA % 2 != 0 ? 4 : 3;
                                }
                                break;
                            case 56:
                                if (networkType.equals("8")) {
                                    guardA = (guardB + 59) % 128;
                                    i2 = 2;
                                }
                                break;
                            case 1567:
                                if (networkType.equals("10")) {
                                    guardB = (guardA + 19) % 128;
                                    // For "10" an even guardB gives 2, the same adapter as "8",
                                    // and an odd one gives 5.
                                    i2 = guardB % 2 == 0 ? 2 : 5;
                                }
                                break;
                            case 1568:
                                if (networkType.equals("11")) {
                                    i2 = 7;
                                    guardB = (guardA + 37) % 128;
                                }
                                break;
                            default:
                                break;
                        }
                        AdAdapter adAdapter;
                        // Adapters for codes 3 to 7 take no Context; only cases 0 to 2 use it.
                        switch (i2) {
                            case 0:
                                adAdapter = new AdmobInterstitial(context, adConfig, placement.getAdUnitId(), interstitialAdAdapter);
                                break;
                            case 1:
                                adAdapter = new InterstitialSlot(context, adConfig, placement.getAdUnitId(), interstitialAdAdapter);
                                break;
                            case 2:
                                // This adapter needs an Activity. With a plain Context the
                                // placement produces null and is skipped, so the same
                                // configuration can give different lists from different callers.
                                if (context instanceof Activity) {
                                    adAdapter = new MopubInterstitialAd((Activity) context, adConfig, placement.getAdUnitId(), interstitialAdAdapter);
                                    break;
                                }
                                adAdapter = null;
                                break;
                            case 3:
                                adAdapter = new UnityInterstitialAd(adConfig, placement.getAdUnitId(), interstitialAdAdapter);
                                break;
                            case 4:
                                adAdapter = new VungleInterstitial(adConfig, placement.getAdUnitId(), interstitialAdAdapter);
                                break;
                            case 5:
                                adAdapter = new AppLovinInterstitial(adConfig, placement.getAdUnitId(), interstitialAdAdapter);
                                guardB = (guardA + 61) % 128;
                                if (guardB % 2 == 0) {
                                }
                                break;
                            case 6:
                                adAdapter = new ChartboostAdapter(adConfig, placement.getAdUnitId(), interstitialAdAdapter);
                                break;
                            case 7:
                                adAdapter = new TapjoyInterstitialAdapter(adConfig, placement.getAdUnitId(), interstitialAdAdapter);
                                break;
                            default:
                                adAdapter = null;
                                break;
                        }
                        // Each non-null adapter gets the placement index before it is added,
                        // keeping the same gaps as in the native builder.
                        if (adAdapter != null) {
                            adAdapter.setIndex(i);
                            arrayList.add(adAdapter);
                        }
                    }
                }
                i = i + 1;
            }
            return arrayList;
        }
        guardB = (guardA + 3) % 128;
        if (guardB % 2 == 0) {
        }
        // Reached only when the default list is null; an empty list does not get here.
        AdLogger.logMessage("sorted_mps empty");
        return null;
    }

    /**
     * Builds video adapters for a placement id. It returns null when the id has no config, when
     * the config type is not 2, or when the default placement list is null. Unlike the other
     * builders, it resolves its own AdConfig from the id through AdConfigHelper.
     */
    public List<BaseVideoAdapter> buildAdsById(Context context, String placementId, VideoAdManager videoAdManager) {
        guardA = (guardB + 65) % 128;
        AdConfig adConfig = AdConfigHelper.getPById(placementId);
        if (guardA % 2 != 0) {
            ((AdLoaderManager) null).superHashCode();
        }
        // An unknown placement id ends the build before any placement lookup.
        if (adConfig == null) {
            return null;
        }
        // Only type 2 configurations are built here; every other type returns null without
        // logging.
        if (adConfig.getType() != 2) {
            guardA = (guardB + 33) % 128;
            if (guardA % 2 != 0) {
            }
            guardB = (guardA + 9) % 128;
            if (guardB % 2 == 0) {
                int i3 = 13 / 0;
            }
            return null;
        }
        // A PlacementInfo carrying only the placement id serves as the settings object that the
        // sort receives, because there is no caller-supplied loader to take settings from.
        PlacementInfo placementInfo = new PlacementInfo();
        placementInfo.setPlacementId(placementId);
        List<Placement> placements = AdLog.getSortedPlacements(context, adConfig, placementInfo);
        // The same fallback as the other builders; an empty default list still passes the null
        // check below and yields an empty result.
        if (placements == null || placements.size() == 0) {
            placements = AdLog.getDefaultPlacements(context, adConfig);
        }
        if (placements == null) {
            AdLogger.logMessage("sorted_mps empty");
            return null;
        }
        List<BaseVideoAdapter> arrayList = new ArrayList<>();
        int size = placements.size();
        for (int i3 = 0; i3 < size; i3++) {
            guardA = (guardB + 123) % 128;
            if (guardA % 2 != 0) {
            }
            Placement placement = placements.get(i3);
            if (placement == null) {
                // The default video adapter receives the config's muting flag along with the
                // config and the manager.
                BaseVideoAdapter adtVideoAd = new AdtVideoAd(adConfig, adConfig.isAdMuting(), videoAdManager);
                adtVideoAd.setIndex(i3);
                arrayList.add(adtVideoAd);
            } else {
                String networkType = placement.getNetworkType();
                if (!AdEventConfig.isAvailable(networkType)) {
                    // Unlike the other builders, an unavailable type is logged under the tag
                    // "adt_ads" before it is skipped.
                    Log.d("adt_ads", networkType + " not exits");
                } else {
                    guardA = (guardB + 105) % 128;
                    if (guardA % 2 != 0) {
                    }
                    int i2;
                    // Recognised codes are "1", "2", "3", "4", "6", "7", "10" and "11". Every
                    // branch assigns i2, including -1 when equals fails, so i2 is always set
                    // before the next switch.
                    switch (networkType.hashCode()) {
                        case 49:
                            if (networkType.equals("1")) {
                                guardA = (guardB + 45) % 128;
                                if (guardA % 2 != 0) {
                                }
                                i2 = 2;
                                guardA = (guardB + 87) % 128;
                                if (guardA % 2 != 0) {
                                }
                                break;
                            }
                            i2 = -1;
                            break;
                        case 50:
                            if (networkType.equals("2")) {
                                guardB = (guardA + 109) % 128;
                                if (guardB % 2 == 0) {
                                }
                                i2 = 5;
                                break;
                            }
                            i2 = -1;
                            break;
                        case 51:
                            i2 = networkType.equals("3") ? 7 : -1;
                            break;
                        case 52:
                            if (networkType.equals("4")) {
                                guardA = (guardB + 5) % 128;
                                if (guardA % 2 != 0) {
                                }
                                i2 = 3;
                                break;
                            }
                            i2 = -1;
                            break;
                        case 54:
                            if (networkType.equals("6")) {
                                guardB = (guardA + 105) % 128;
                                // "6" and "7" both choose between 0 and 1 by parity, in opposite
                                // senses: an even counter gives 1 for "6" but 0 for "7".
                                i2 = guardB % 2 == 0 ? 1 : 0;
                                break;
                            }
                            i2 = -1;
                            break;
                        case 55:
                            if (networkType.equals("7")) {
                                guardB = (guardA + 23) % 128;
                                i2 = guardB % 2 == 0 ? 0 : 1;
                                break;
                            }
                            i2 = -1;
                            break;
                        case 1567:
                            if (networkType.equals("10")) {
                                guardA = (guardB + 119) % 128;
                                // For "10" an odd guardA gives 3, the same adapter as "4", and an
                                // even one gives 4.
                                i2 = guardA % 2 != 0 ? 3 : 4;
                                guardB = (guardA + 7) % 128;
                                if (guardB % 2 == 0) {
                                }
                                break;
                            }
                            i2 = -1;
                            break;
                        case 1568:
                            if (networkType.equals("11")) {
                                i2 = 6;
                                break;
                            }
                            i2 = -1;
                            break;
                        default:
                            i2 = -1;
                            break;
                    }
                    BaseVideoAdapter videoAdAdapter;
                    // The muting flag reaches only cases 0, 1, 3 and 5. Case 5 takes the Context
                    // in place of adConfig, so it is the one video adapter built from the caller's
                    // Context.
                    switch (i2) {
                        case 0:
                            videoAdAdapter = new AdColonyAd(adConfig, placement.getAdUnitId(), adConfig.isAdMuting(), videoAdManager);
                            break;
                        case 1:
                            videoAdAdapter = new AppLovinAdapter(adConfig, placement.getAdUnitId(), adConfig.isAdMuting(), videoAdManager);
                            break;
                        case 2:
                            videoAdAdapter = new AdmobVideoAd(adConfig, placement.getAdUnitId(), videoAdManager);
                            break;
                        case 3:
                            videoAdAdapter = new VungleAdapter(adConfig, placement.getAdUnitId(), adConfig.isAdMuting(), videoAdManager);
                            break;
                        case 4:
                            videoAdAdapter = new AdTapjoyInterstitial(adConfig, placement.getAdUnitId(), videoAdManager);
                            break;
                        case 5:
                            videoAdAdapter = new FacebookRewardedVideoAd(context, placement.getAdUnitId(), adConfig.isAdMuting(), videoAdManager);
                            break;
                        case 6:
                            videoAdAdapter = new RewardedAd(adConfig, placement.getAdUnitId(), videoAdManager);
                            break;
                        case 7:
                            videoAdAdapter = new UnityAdsProvider(adConfig, placement.getAdUnitId(), videoAdManager);
                            break;
                        default:
                            videoAdAdapter = null;
                            break;
                    }
                    // Adapters are indexed by their position in the placement list, so gaps appear
                    // where entries were skipped.
                    if (videoAdAdapter != null) {
                        videoAdAdapter.setIndex(i3);
                        arrayList.add(videoAdAdapter);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * No placement lookup happens here: the result always holds exactly one interactive adapter
     * built from adConfig and interactiveAd, which is why the list is sized for one. Unlike the
     * other builders, this method never calls setIndex on the adapter.
     */
    public List<BaseInteractiveAdapter> buildSingleAd(Context context, AdConfig adConfig, InteractiveAd interactiveAd) {
        List<BaseInteractiveAdapter> arrayList = new ArrayList<>(1);
        arrayList.add(new AdtInteractiveAd(adConfig, interactiveAd));
        guardA = (guardB + 5) % 128;
        if (guardA % 2 != 0) {
            int i1 = 85 / 0;
        }
        return arrayList;
    }

    /**
     * Returns the identity-based hash code from Object's implementation, reached through super.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
