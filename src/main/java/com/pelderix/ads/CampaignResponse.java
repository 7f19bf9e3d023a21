/*
 * Carries a parsed campaign reply: the allowed skip seconds and a LinkedList of campaigns, with
 * toString rendering both. Like Campaign, the accessors step a pair of static counters and test
 * their parity. getCampaigns returns the stored list itself, so callers that pop from it change
 * this response.
 */
package com.pelderix.ads;

import java.util.LinkedList;

/**
 * stateD always stays even and stateE odd, so the parity checks never reach the
 * branches that throw.
 */
public class CampaignResponse {
    /**
     * These counters are shared by all instances and are separate from Campaign's pair. stateD is only
     * assigned stateE plus an odd constant, so it stays even; for example, 1 + 97 = 98.
     */
    private static int stateD = 0;
    private static int stateE = 1;

    private int allowSkipSeconds;
    /**
     * Null until setCampaigns runs, and getCampaigns returns null until then.
     */
    private LinkedList<Campaign> campaigns;

    /**
     * @param allowSkipSeconds
     *            the allowSkipSeconds to set
     */
    public void setAllowSkipSeconds(int allowSkipSeconds) {
        // With stateE = 1 the sum is 98, which is even, so the check fails; stateE is not changed
        // here.
        int next = stateE + 97;
        stateD = next % 128;
        this.allowSkipSeconds = allowSkipSeconds;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * @return the campaigns
     */
    public LinkedList<Campaign> getCampaigns() {
        // stateE = 1 gives 28 for stateD.
        int next = stateE + 27;
        stateD = next % 128;
        LinkedList<Campaign> list = campaigns;
        if (next % 2 != 0) {
            int e = 32 / 0;
        }
        return list;
    }

    /**
     * @param campaigns
     *            the campaigns to set
     */
    public void setCampaigns(LinkedList<Campaign> campaigns) {
        int next = stateE + 119;
        stateD = next % 128;
        this.campaigns = campaigns;
        if (next % 2 != 0) {
            int e = 30 / 0;
        }
    }

    @Override
    public String toString() {
        String result = "{'placementConfAllowSkipSeconds':" + this.allowSkipSeconds + ", 'campaigns':"
                + this.campaigns + "}";
        // stateD is even, so stateD + 43 is odd and stateE stays odd; with stateD = 0 the result
        // is 43.
        int nextStateD = stateD + 43;
        stateE = nextStateD % 128;
        return result;
    }
}
