/*
 * Wraps the Vungle SDK as a video-ad source that reports ready, click, finish and fail events to a
 * VideoAdManager listener. load needs a non-null activity and the VungleInitializer flag. It then
 * starts Vungle.init, which VungleInitCallback follows with a load, or reports ready at once when
 * checkPlacement already passes, or calls Vungle.loadAd. In every case results arrive through one
 * VungleLoadCallback bound to that activity. show plays the placement and relays the SDK's play
 * callbacks to the listener, showing and hiding a Danmaku overlay around the ad. The static
 * counters are shared by every instance.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.admuing.danmaku.Danmaku;
import com.norlanex.mdt.sdk.AdtAds;
import com.norlanex.mdt.sdk.shell.AdConfigHelper;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import org.json.JSONObject;

public class VungleAdapter extends BaseVideoAdapter {
   // Counters stepped on every call; their parity guards the branches that throw.
   static int phase = 0;
   static int step = 1;
   // Counters of the play callback.
   private static int playPhase = 0;
   private static int playStep = 1;
   /**
    * Its id string is what show checks readiness against and what impressions report, while
    * placementId is what the SDK loads and plays.
    */
   private AdConfig config;
   /**
    * May be null; every path checks it before sending an event.
    */
   VideoAdManager listener;
   String placementId;

   /**
    * The adMuting argument is not stored; muting is read per placement from AdConfigHelper when an
    * ad starts.
    */
   public VungleAdapter(AdConfig config, String placementId, boolean adMuting, VideoAdManager listener) {
      super();

      this.listener = listener;
      this.config = config;
      this.placementId = placementId;
   }

   @Override
   public synchronized void load(Activity activity) {
      int s = step + 67;
      phase = s % 128;
      if(s % 2 != 0) {
         int crash = 77 / 0;
      }

      // A null activity only logs "empty activity" and returns without telling the listener.
      if(activity != null) {
         // When this flag is false, load fails with "2015". When it is true but the SDK itself is
         // not yet initialised, init is started here.
         if(VungleInitializer.initialized) {
            // A single callback serves both the init path and the direct load path, so init and
            // load failures reach the listener the same way.
            LoadAdCallback loadAdCallback = new VungleLoadCallback(this, activity);
            if(!Vungle.isInitialized()) {
               ShellConfig shellConfig = AdConfigHelper.getShellConfig(activity);
               // Without a shell config there is no app id to init with, so the listener gets
               // "init error".
               if(shellConfig == null) {
                  if(this.listener != null) {
                     s = step + 99;
                     phase = s % 128;

                     this.listener.handleFail(activity, this, "init error", this.placementId);

                     s = step + 29;
                     phase = s % 128;
                  }

                  return;
               }

               // The app id is the shell property under key "4". Init is asynchronous: load
               // returns here, and VungleInitCallback later calls loadAd or forwards the error as
               // a load error.
               Vungle.init(shellConfig.getProperties().get("4"), activity.getApplicationContext(), new VungleInitCallback(this, loadAdCallback));
               return;
            }

            s = phase + 117;
            step = s % 128;
            // An ad that is already playable is reported ready synchronously, with no new SDK
            // request.
            if(this.checkPlacement(this.placementId)) {
               s = step + 89;
               phase = s % 128;
               loadAdCallback.onAdLoad(this.placementId);
               return;
            }

            // The outcome comes back through loadAdCallback.onAdLoad or onError.
            Vungle.loadAd(this.placementId, loadAdCallback);
            return;
         }

         s = step + 35;
         phase = s % 128;

         if(this.listener != null) {
            this.listener.handleFail(activity, this, "2015", this.placementId);
         }

         AdLogger.logMessage("Vungle was not init");
         s = phase + 85;
         step = s % 128;
         if(s % 2 == 0) {
            ((VungleAdapter) null).superHashCode();
         }
         return;
      }

      Log.d("adt_ads", "empty activity");
      s = step + 115;
      phase = s % 128;
      if(s % 2 != 0) {
         int crash = 8 / 0;
      }
   }

   /**
    * Plays only when checkPlacement passes for the configured id. A null activity only logs, and an ad
    * that is not ready fails with "not ready".
    */
   @Override
   public void show(final Activity activity) {
      int s = phase + 49;
      step = s % 128;

      if(activity != null) {
         // Readiness is checked with the config's id string, but playback uses placementId.
         if(this.checkPlacement(this.config.getIdStr())) {
            Vungle.playAd(this.placementId, null, new PlayAdCallback() {

               public void onAdEnd(String id, boolean isCompleted, boolean isCTAClicked) {
                  AdLogger.logMessage("onAdEnd: " + id + " ,wasSuccessfulView: " + isCompleted + " ,wasCallToActionClicked: " + isCTAClicked);
                  // A click is reported before the finish, so the listener sees handleClick and
                  // then handleFinish for the same ad.
                  if(isCTAClicked) {
                     int clickStep = playPhase + 87;
                     playStep = clickStep % 128;
                     if(clickStep % 2 == 0) {
                        int crash = 62 / 0;
                     }

                     if(VungleAdapter.this.listener != null) {
                        VungleAdapter.this.listener.handleClick(activity, VungleAdapter.this, id);
                     }
                  }

                  if(VungleAdapter.this.listener != null) {
                     int finishStep = playPhase + 3;
                     playStep = finishStep % 128;
                     // isCompleted is passed through, so a view the SDK marks incomplete finishes
                     // with false.
                     VungleAdapter.this.listener.handleFinish(activity, id, isCompleted);
                  }

                  // The hide is posted through AdtAds.runOnUiThread, matching the overlay shown in
                  // onAdStart.
                  AdtAds.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        Danmaku.hide();
                     }
                  });

                  int endStep = playPhase + 95;
                  playStep = endStep % 128;
               }

               public void onAdStart(String id) {
                  AdLogger.logMessage("onAdStart: " + id);
                  // An id with no config skips both the impression report and the overlay.
                  AdConfig cfg = AdConfigHelper.getPById(id);
                  if(cfg == null) {
                     int startStep = playPhase + 21;
                     playStep = startStep % 128;
                  } else {
                     String pkgName = PkgNameCache.getPkgName(activity, id);
                     // The impression carries an empty JSON body, type "4", and this adapter's
                     // config id rather than the looked-up one.
                     ImpressionReporter.report(activity, new JSONObject(), "/at/impr", pkgName, Integer.toString(4), VungleAdapter.this.config.getIdStr());
                     // The overlay is shown only for placements whose config enables ad muting.
                     if(cfg.isAdMuting()) {
                        int startStep = playPhase + 67;
                        playStep = startStep % 128;
                        Danmaku.show(activity, cfg.getIdStr(), "4", pkgName);
                        if(startStep % 2 == 0) {
                           int length = ((Object[]) null).length;
                        }

                        startStep = playStep + 55;
                        playPhase = startStep % 128;
                     }
                  }

               }

               public void onError(String id, Throwable error) {
                  int errorStep = playStep + 93;
                  playPhase = errorStep % 128;
                  if(errorStep % 2 != 0) {
                     int length = ((Object[]) null).length;
                  }

                  if(VungleAdapter.this.listener != null) {
                     errorStep = playPhase + 11;
                     playStep = errorStep % 128;

                     // The listener gets the throwable's message, which getMessage may return as
                     // null.
                     VungleAdapter.this.listener.handleFail(activity, VungleAdapter.this, error.getMessage(), id);

                     errorStep = playPhase + 13;
                     playStep = errorStep % 128;
                  }

                  errorStep = playPhase + 89;
                  playStep = errorStep % 128;
               }
            });

            s = phase + 105;
            step = s % 128;
         } else if(this.listener != null) {
            s = step + 99;
            phase = s % 128;

            this.listener.handleFail(activity, this, "not ready", this.placementId);

            s = phase + 45;
            step = s % 128;
         }

         s = phase + 47;
         step = s % 128;
         if(s % 2 == 0) {
            int length = ((Object[]) null).length;
         }
         return;
      }

      s = phase + 57;
      step = s % 128;
      Log.d("adt_ads", "empty activity");
   }

   /**
    * Returns false when no config exists for the id. Otherwise it takes the placement keyed by
    * getAdType() and asks Vungle.canPlayAd with that placement's type.
    */
   @Override
   public boolean checkPlacement(String id) {
      int s = phase + 51;
      step = s % 128;
      AdConfig cfg = AdConfigHelper.getPById(id);
      boolean ready;
      if(cfg == null) {
         s = step + 107;
         phase = s % 128;

         ready = false;
         return ready;
      }

      Placement placement = cfg.getPlacements().get(this.getAdType());
      if(placement != null && Vungle.canPlayAd(placement.getType())) {
         s = step + 17;
         phase = s % 128;
         if(s % 2 != 0) {
            ready = false;
         } else {
            ready = true;
         }
      } else {
         s = step + 23;
         phase = s % 128;
         ready = false;
      }

      s = step + 69;
      phase = s % 128;
      if(s % 2 != 0) {
         ((VungleAdapter) null).superHashCode();
      }

      return ready;
   }

   @Override
   public synchronized void destroy(Context context) {
      int s = step + 119;
      phase = s % 128;

      Danmaku.hide();
      if(s % 2 != 0) {
         ((VungleAdapter) null).superHashCode();
      }
   }

   /**
    * The returned "4" is the key checkPlacement uses into the config's placement map.
    */
   @Override
   public String getAdType() {
      int s = step + 9;
      phase = s % 128;
      if(s % 2 != 0) {
         int length = ((Object[]) null).length;
      }

      s = phase + 5;
      step = s % 128;
      if(s % 2 == 0) {
         ((VungleAdapter) null).superHashCode();
      }

      return "4";
   }

   private int superHashCode() {
      return super.hashCode();
   }
}
