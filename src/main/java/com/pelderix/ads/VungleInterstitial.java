/*
 * Handles one Vungle placement, slotId. load needs the shared VungleInitializer flag and
 * initializes the SDK when required before loading. If an ad can already be played, it reports
 * success at once. onAdLoad calls finishUnit and records the placement in PkgNameCache. show plays
 * the ad. On start it sends an impression and may show the Danmaku overlay; on end it reports any
 * click, closes the unit and hides the overlay. Readiness comes from AdConfigHelper's config for
 * slotId combined with Vungle.canPlayAd.
 */
package com.pelderix.ads;

import android.content.Context;
import android.util.Log;

import com.admuing.danmaku.Danmaku;
import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import org.json.JSONObject;

public class VungleInterstitial extends AdAdapter {
  /**
   * This field hides AdAdapter's listener field, and the constructor gives both the same object.
   */
  InterstitialAdAdapter listener;
  AdConfig config;
  String slotId;

  public VungleInterstitial(AdConfig config, String slotId, InterstitialAdAdapter adListener) {
    super(adListener);
    this.listener = adListener;
    this.config = config;
    this.slotId = slotId;

  }

  @Override
  public synchronized void load(Context context) {
    // A null context is only logged, and the listener hears nothing.
    if (context == null) {
      Log.d("adt_ads", "empty activity");
      return;
    }

    // Without the shared initializer flag, load fails with "2015" and never calls the SDK.
    if (VungleInitializer.initialized) {
      // The callback is built before the branches, so the init path, the direct load and the
      // already-ready case all report through the same code.
      final LoadAdCallback callback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
          if (listener != null) {
            listener.finishUnit(VungleInterstitial.this);
         }
          // The package name is saved under the placement id so that onAdStart can attach it to
          // the impression report.
          PkgNameCache.savePkgName(context, id);
        }

        @Override
        public void onError(String id, Throwable cause) {
          if (listener != null) {
            // The code passed here is the throwable's message text, unlike the numeric codes used
            // in the other branches.
            listener.onFail(VungleInterstitial.this, cause.getMessage());
          }
        }
      };
      // When the SDK is not initialized yet, it is started with the app id from shell config
      // property "4", and the load runs only from onSuccess. An init failure reaches the listener
      // through the load callback's onError.
      if (!Vungle.isInitialized()) {
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        if (shellConfig != null) {
          Vungle.init(shellConfig.getProperties().get("4"), context.getApplicationContext(), new
          // vungle init
          InitCallback() {
            @Override
            public void onSuccess() {
              AdLogger.logMessage("vunglePub init success");
              Vungle.loadAd(slotId, callback);
            }

            @Override
            public void onError(Throwable throwable) {
              AdLogger.logMessage("vunglePub init failure: ");
              callback.onError(slotId, throwable);
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
            }
          });

        } else {
          if (listener != null) {
            // When the shell config is missing, the listener gets "init error" and the SDK is
            // never called.
            listener.onFail(this, "init error");

          }
        }

      } else {
        if (!isReady()) {
          Vungle.loadAd(slotId, callback);
        } else {
          // When an ad is already playable, the network load is skipped and the load callback runs
          // directly with slotId.
          callback.onAdLoad(slotId);
        }
      }
    } else {
      if (listener != null) {
        listener.onFail(this, "2015");
      }
      AdLogger.logMessage("Vungle was not init");
    }
  }

  @Override
  public void show(Context context) {
    // show the ad
    if (context == null) {
      Log.d("adt_ads", "empty activity");
      return;
    }

    // The ad plays only when isReady is true; otherwise the listener gets "not ready".
    if (isReady()) {
      Vungle.playAd(slotId, null, new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
          AdLogger.logMessage("onAdStart: " + id);

          // The start id is looked up again. The impression uses this unit's config id, while the
          // muting check and the overlay use the config found for the id.
          final AdConfig placement = AdConfigHelper.getPById(id);
          // Nothing is reported for ids that have no known placement.
          if (placement == null) {
            return;
          }
          // pkgname is null when this id was never saved through onAdLoad.
          final String pkgname = PkgNameCache.getPkgName(context, id);
          ImpressionReporter.report(context, new JSONObject(), "/at/impr", pkgname,
              Integer.toString(4), config.getIdStr());

          if (placement.isAdMuting()) {
            // impr muting
            Danmaku.show(context, placement.getIdStr(), "4",
                pkgname);
          }
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
          // Any exception while handling the end of an ad is logged and kept out of the SDK
          // callback.
          try {
            AdLogger.logMessage("onAdEnd: " + id + " ,wasSuccessfulView: " + completed + " ,wasCallToActionClicked: " + isCTAClicked);

            if (isCTAClicked) {
              // click callback
              if (VungleInterstitial.this.listener != null) {
                listener.onClicked(VungleInterstitial.this);
              }
              // After the listener, the click also goes to AdHandler with this unit's type, its
              // slotId and the ClickHandler availability result.
              AdHandler.getInstance().onAdClick(context, getAdType(), slotId, Boolean.valueOf(ClickHandler.isAvailable(config, 4)));
            }
            if (VungleInterstitial.this.listener != null) {
              // notifyClose runs after every ad end, whether the ad was clicked or completed.
              listener.notifyClose();
            }
            // Danmaku.hide runs on the UI thread after every ad end, even when nothing was shown.
            AdtAds.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Danmaku.hide();
              }
            });
          } catch (Throwable e) {
            AdLogger.logThrowable("on AdEnd error", e);
          }
        }

        @Override
        public void onError(String id, Throwable cause) {
          if (listener != null) {
            listener.onFail(VungleInterstitial.this, cause.getMessage());
          }
        }
      });
    } else {
      if (listener != null) {
        listener.onFail(this, "not ready");
      }
    }
  }

  @Override
  public boolean isReady() {
    // First the config for slotId is fetched, then that config's placement stored under type "4".
    // canPlayAd is asked about that placement's type value, not about slotId.
    AdConfig placement = AdConfigHelper.getPById(slotId);
    if (placement == null) {
      return false;
    }
    // The slot is ready only if its config has a placement for type "4" and Vungle can play that
    // placement's type. An unknown slot id returns false.
    Placement p = placement.getPlacements().get(getAdType());
    return p != null && Vungle.canPlayAd(p.getType());
  }

  @Override
  public String getAdType() {
    return "4";
  }

  @Override
  public void destroy() {
  }
}
