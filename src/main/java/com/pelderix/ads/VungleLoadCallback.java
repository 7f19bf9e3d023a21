/*
 * Forwards Vungle load results for one adapter to its listener, using the activity that
 * VungleAdapter.load captured. onAdLoad always saves the placement's package name through
 * PkgNameCache, and first reports ready when a listener exists. onError logs the throwable and,
 * given a listener, reports a fail with its message.
 */
package com.pelderix.ads;

import android.app.Activity;

import com.vungle.warren.LoadAdCallback;

/**
 * Bridges SDK load results to the adapter's listener, using the activity that was given to load.
 */
class VungleLoadCallback implements LoadAdCallback {
   // Counters stepped on every call; their parity guards the branches that throw.
   private static int phase = 0;
   private static int step = 1;
   final VungleAdapter adapter;
   final Activity activity;

   VungleLoadCallback(VungleAdapter adapter, Activity activity) {
      super();

      this.adapter = adapter;
      this.activity = activity;
   }

   @Override
   public void onAdLoad(String placementRefId) {
      int s = phase + 51;
      step = s % 128;
      if(s % 2 == 0) {
         int length = ((Object[]) null).length;
      }

      if(this.adapter.listener == null) {
         // The package name is still saved without a listener, so the play callback's getPkgName
         // can find it for the impression report.
         PkgNameCache.savePkgName(this.activity, placementRefId);
         return;
      }

      s = step + 35;
      phase = s % 128;

      this.adapter.listener.handleReady(this.activity, this.adapter, placementRefId);
      if(s % 2 != 0) {
         ((VungleLoadCallback) null).superHashCode();
      }

      PkgNameCache.savePkgName(this.activity, placementRefId);
   }

   public void onError(String id, Throwable e) {
      int s = step + 53;
      phase = s % 128;

      AdLogger.logThrowable("onError", e);
      if(this.adapter.listener != null) {
         s = step + 117;
         phase = s % 128;

         this.adapter.listener.handleFail(this.activity, this.adapter, e.getMessage(), id);

         s = step + 81;
         phase = s % 128;
      }
   }

   private int superHashCode() {
      return super.hashCode();
   }
}
