package com.pelderix.ads;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.Vungle;

/**
 * Receives the outcome of the Vungle.init started by VungleAdapter.load and begins the first load
 * on success.
 */
class VungleInitCallback implements InitCallback {
   // Counters stepped on every call; their parity guards the branches that throw.
   private static int phase = 0;
   private static int step = 1;
   final VungleAdapter adapter;
   final LoadAdCallback callback;

   VungleInitCallback(VungleAdapter adapter, LoadAdCallback callback) {
      super();

      this.adapter = adapter;
      this.callback = callback;
   }

   public void onAutoCacheAdAvailable(String placementId) {
      int s = step + 111;
      phase = s % 128;
      if(s % 2 != 0) {
         ((VungleInitCallback) null).superHashCode();
      }

   }

   /**
    * A failed init goes to the load callback as a load error, so the listener gets a fail event.
    */
   public void onError(Throwable error) {
      int s = phase + 119;
      step = s % 128;

      AdLogger.logMessage("vunglePub init failure: ");
      this.callback.onError(this.adapter.placementId, error);
      s = step + 111;
      phase = s % 128;
   }

   public void onSuccess() {
      int s = phase + 25;
      step = s % 128;
      if(s % 2 != 0) {
         AdLogger.logMessage("vunglePub init success");
         // Results go to the load callback built in load, which reaches the adapter's listener.
         Vungle.loadAd(this.adapter.placementId, this.callback);
      } else {
         AdLogger.logMessage("vunglePub init success");
         Vungle.loadAd(this.adapter.placementId, this.callback);
         int length = ((Object[]) null).length;
      }

      s = phase + 87;
      step = s % 128;
   }

   private int superHashCode() {
      return super.hashCode();
   }
}
