// Stand-in for the MoPub SDK.
package com.mopub.nativeads;

/** Only the call-to-action id is used: the blank ad has no layout of its own and no privacy icon. */
public class ViewBinder {
    final int callToActionId;

    private ViewBinder(int callToActionId) {
        this.callToActionId = callToActionId;
    }

    public static final class Builder {
        private int callToActionId;

        /**
         * MoPub's builder stores the layout id, but this one discards it.
         */
        public Builder(int layoutId) { }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(callToActionId);
        }
    }
}
