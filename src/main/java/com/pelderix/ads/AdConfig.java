/*
 * Holds one ad configuration as plain fields (numeric id with its string twin, type, icon URL,
 * video timing, impression limits, muting flag, weights and a read-only map of named Placement
 * entries) and renders them as JSON-style text in toString. Every public method first advances the
 * two static counters, which all AdConfig objects share, and then switches on the parity of the
 * new value. Each arm reads or writes the same field, so the stored data does not depend on which
 * arm runs. Which arm runs depends on the call history across all instances. setId keeps id and
 * idStr in step.
 */
package com.pelderix.ads;

import java.util.Collections;
import java.util.Map;

public class AdConfig {
    // Counters stepped on every call; their parity picks a branch, some of which throw on purpose.
    private static int evenCounter = 0;
    /**
     * Starts odd while evenCounter starts at 0; each update sets a counter to a counter plus a
     * positive constant, reduced modulo 128, so both stay within 0..127 and the sums never
     * overflow.
     */
    private static int oddCounter = 1;
    /**
     * Defaults to 1, unlike the other numeric fields, which read 0 until their setters run.
     */
    private int adMark = 1;
    /**
     * Decimal text of id, written only together with it in setId; it stays null until setId is
     * first called.
     */
    private String idStr;
    private int type;
    private String icUrl;
    private int videoSkip;
    private int maxImpr;
    private int impressionInterval;
    private int placementLimit;
    private boolean adMuting;
    private int popSpace;
    private int maxAlert;
    private int videoDuration;
    private int id;
    private int weights;
    /**
     * Starts as the shared empty immutable map, so getPlacements and toString work before
     * setPlacements is ever called.
     */
    private Map<String, Placement> placements = Collections.emptyMap();

    public int getId() {
        int current = evenCounter;
        // ((c & 3) << 1) + (c ^ 3) equals c + 3, because the AND supplies the carried bits and the
        // XOR the rest; from the initial 0 this gives 3, and the +95 step below then sets
        // evenCounter to 98.
        int next = ((current & 3) << 1) + (current ^ 3);
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        int id = this.id;
        int result = oddCounter + 95;
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
        return id;
    }

    public String getIdStr() {
        int current = oddCounter;
        // (c | 0x33) + (c & 0x33) is c + 51; from the initial oddCounter of 1 this is 52, which is
        // even and selects the default arm.
        int next = (current | 0x33) + (current & 0x33);
        evenCounter = next % 128;
        String idStr;
        switch (next % 2 != 0 ? 1 : 0) {
            case 1: {
                idStr = this.idStr;
                ((AdConfig) null).baseHashCode();
                break;
            }
            default:
                idStr = this.idStr;
                break;
        }
        return idStr;
    }

    public void setId(int id) {
        int next = evenCounter + 59;
        oddCounter = next % 128;
        // Both arms store the same id and idStr, so the parity of evenCounter + 59 changes only
        // which arm runs, not the stored values; setId(42) leaves id 42 and idStr "42".
        switch (next % 2 == 0 ? 81 : 64) {
            case 81: {
                this.id = id;
                this.idStr = String.valueOf(id);
                ((AdConfig) null).baseHashCode();
                break;
            }
            default:
                this.id = id;
                this.idStr = String.valueOf(id);
                break;
        }
        int result = evenCounter + 83;
        oddCounter = result % 128;
        if (result % 2 == 0) {
        }
    }

    public int getType() {
        int current = evenCounter;
        // (c | 0x35) + (c & 0x35) is c + 53; adding an odd constant flips parity, and % 128 keeps
        // that parity because 128 is even.
        int next = (current | 0x35) + (current & 0x35);
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        int type = this.type;
        int result = oddCounter + 123;
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
        return type;
    }

    public void setType(int type) {
        int current = oddCounter;
        // This is oddCounter + 33 and the step below is oddCounter + 111; both write evenCounter,
        // so only the second value survives the call.
        int next = ((current & 0x21) << 1) + (current ^ 0x21);
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        this.type = type;
        int result = oddCounter + 112 - 1;
        evenCounter = result % 128;
        switch (result % 2 != 0 ? 0 : 1) {
            case 0: {
                int trap = 60 / 0;
                break;
            }
            default:
                break;
        }
    }

    public void setPopSpace(int popSpace) {
        int current = evenCounter;
        // Equals evenCounter + 23; from the initial 0 that gives 23, which is odd, so the default
        // arm runs; both arms store popSpace.
        int next = ((current & 0x17) << 1) + (current ^ 0x17);
        oddCounter = next % 128;
        switch (next % 2 == 0 ? 64 : 22) {
            case 64: {
                this.popSpace = popSpace;
                ((AdConfig) null).baseHashCode();
                break;
            }
            default:
                this.popSpace = popSpace;
                break;
        }
    }

    public void setMaxAlert(int maxAlert) {
        int current = evenCounter;
        int offset = -115;
        // With offset -115, -offset is 115, and (c | 115) + (115 & c) is c + 115.
        int next = (current | -offset) + (-offset & current);
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        this.maxAlert = maxAlert;
        int result = oddCounter + 40 - 1;
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
    }

    public int getWeights() {
        int otherCase = 1;
        int current = oddCounter;
        // Equals oddCounter + 15.
        int next = (current | 0xf) + (current & 0xf);
        evenCounter = next % 128;
        int weights;
        switch (next % 2 != 0 ? 1 : 0) {
            case 0:
                weights = this.weights;
                break;
            default: {
                weights = this.weights;
                int length = ((Object[]) null).length;
                break;
            }
        }
        int base = evenCounter;
        int delta = -111;
        // ((111 | b) << 1) - (b ^ 111) is b + 111, since twice the OR minus the XOR leaves OR plus
        // AND.
        int result = ((-delta | base) << 1) - (base ^ -delta);
        oddCounter = result % 128;
        switch (result % 2 != 0 ? 0 : otherCase) {
            case 0:
                break;
            default: {
                int trap = 50 / 0;
                break;
            }
        }
        return weights;
    }

    public void setWeights(int weights) {
        int current = evenCounter;
        int offset = -31;
        // evenCounter + 31, then oddCounter + 123 below; weights is stored between the two updates
        // whatever their parity.
        int next = (current | -offset) + (-offset & current);
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        this.weights = weights;
        int base = oddCounter;
        int delta = -123;
        int result = ((base & -delta) << 1) + (-delta ^ base);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
    }

    public void setIcUrl(String icUrl) {
        int current = evenCounter;
        int offset = -87;
        // Equals evenCounter + 87; both arms store icUrl as their first step.
        int next = ((current & -offset) << 1) + (-offset ^ current);
        oddCounter = next % 128;
        switch (next % 2 == 0 ? 76 : 13) {
            case 76: {
                this.icUrl = icUrl;
                int trap = 56 / 0;
                break;
            }
            default:
                this.icUrl = icUrl;
                break;
        }
    }

    public Map<String, Placement> getPlacements() {
        // oddCounter + 67; with oddCounter at 1 this gives evenCounter 68, and the step below then
        // gives 68 + 73 = 141, so oddCounter becomes 13.
        int next = oddCounter + 67;
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        // Returns the stored map itself: either the empty map or the unmodifiable view made in
        // setPlacements, so callers cannot add or remove entries through it.
        Map<String, Placement> placements = this.placements;
        int base = evenCounter;
        int delta = -73;
        int result = ((-delta | base) << 1) - (base ^ -delta);
        oddCounter = result % 128;
        switch (result % 2 == 0 ? 70 : 39) {
            case 70: {
                ((AdConfig) null).baseHashCode();
                break;
            }
            default:
                break;
        }
        return placements;
    }

    public void setPlacements(Map<String, Placement> map) {
        int current = oddCounter;
        int offset = -121;
        // oddCounter + 121 by the OR/XOR identity; as in setType, the oddCounter + 19 step below
        // overwrites evenCounter.
        int next = ((-offset | current) << 1) - (current ^ -offset);
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        // unmodifiableMap wraps rather than copies, so later changes the caller makes to map show
        // through getPlacements; a null map throws NullPointerException before the field changes.
        this.placements = Collections.unmodifiableMap(map);
        int base = oddCounter;
        int delta = -19;
        int result = ((base & -delta) << 1) + (-delta ^ base);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
    }

    public void setPlacementLimit(int placementLimit) {
        int current = oddCounter;
        // ((c | 0x4b) << 1) - (c ^ 0x4b) is c + 75.
        int next = ((current | 0x4b) << 1) - (current ^ 0x4b);
        evenCounter = next % 128;
        switch (next % 2 != 0 ? 1 : 0) {
            case 0:
                this.placementLimit = placementLimit;
                break;
            default: {
                this.placementLimit = placementLimit;
                int trap = 43 / 0;
                break;
            }
        }
        int result = oddCounter + 3;
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
    }

    public int getPlacementLimit() {
        int current = oddCounter;
        // oddCounter + 11, then evenCounter + 25 below; neither step touches placementLimit.
        int next = (current | 0xb) + (current & 0xb);
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        int placementLimit = this.placementLimit;
        int result = evenCounter + 26 - 1;
        oddCounter = result % 128;
        if (result % 2 == 0) {
        }
        return placementLimit;
    }

    public boolean isAdMuting() {
        // -(-73) is 73 and ~73 is -74, so oddCounter - (-74) - 1 is oddCounter + 73.
        int next = oddCounter - ~-(-73) - 1;
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        boolean adMuting = this.adMuting;
        // Equals evenCounter + 55.
        int result = evenCounter + 56 - 1;
        oddCounter = result % 128;
        switch (result % 2 == 0 ? 1 : 0) {
            case 1: {
                ((AdConfig) null).baseHashCode();
                break;
            }
            default:
                break;
        }
        return adMuting;
    }

    public void setAdMuting(boolean adMuting) {
        // Same form as in isAdMuting, giving evenCounter + 73.
        int next = evenCounter - ~-(-73) - 1;
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        this.adMuting = adMuting;
        int base = oddCounter;
        int delta = -55;
        int result = ((base & -delta) << 1) + (-delta ^ base);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
    }

    @Override
    public String toString() {
        // Every value is wrapped in quotes, numbers and booleans included, and a null idStr or
        // icUrl prints as "null"; the placement map is appended through its own toString, which is
        // not JSON once it has entries. The text is built before the counter step, so that step
        // cannot change it.
        String text = "{\"id\":\"" + this.id + "\", \"id_str\":\"" + this.idStr + "\", \"admuing\":\"" + this.adMuting + "\", \"type\":\"" + this.type + "\", \"pop_space\":\"" + this.popSpace + "\", \"max_alert\":\"" + this.maxAlert + "\", \"weights\":\"" + this.weights + "\", \"ic_url\":\"" + this.icUrl + "\", \"video_duration\":\"" + this.videoDuration + "\", \"video_skip\":\"" + this.videoSkip + "\", \"max_impr\":\"" + this.maxImpr + "\", \"impr_interval\":\"" + this.impressionInterval + "\", \"ad_mark\":\"" + this.adMark + "\", \"mplacements\":" + this.placements + '}';
        int current = oddCounter;
        // Equals oddCounter + 115.
        int next = (current | 0x73) + (current & 0x73);
        evenCounter = next % 128;
        switch (next % 2 != 0 ? 9 : 96) {
            case 96:
                break;
            default: {
                int length = ((Object[]) null).length;
                break;
            }
        }
        return text;
    }

    public void setVideoDuration(int videoDuration) {
        int current = oddCounter;
        // oddCounter + 71; both steps in this method add 71 to oddCounter, so they write the same
        // value to evenCounter.
        int next = (current | 0x47) + (current & 0x47);
        evenCounter = next % 128;
        switch (next % 2 != 0 ? 10 : 53) {
            case 53:
                this.videoDuration = videoDuration;
                break;
            default: {
                this.videoDuration = videoDuration;
                int trap = 90 / 0;
                break;
            }
        }
        int result = oddCounter + 71;
        evenCounter = result % 128;
        switch (result % 2 != 0 ? 97 : 64) {
            case 97: {
                ((AdConfig) null).baseHashCode();
                break;
            }
            default:
                break;
        }
    }

    public int getVideoDuration() {
        int current = evenCounter;
        // evenCounter + 29, then oddCounter + 41 below.
        int next = ((current | 0x1d) << 1) - (current ^ 0x1d);
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        int videoDuration = this.videoDuration;
        int base = oddCounter;
        int result = (base | 0x29) + (base & 0x29);
        evenCounter = result % 128;
        switch (result % 2 != 0 ? 1 : 0) {
            case 0:
                break;
            default: {
                int length = ((Object[]) null).length;
                break;
            }
        }
        return videoDuration;
    }

    public void setVideoSkip(int videoSkip) {
        int current = oddCounter;
        // oddCounter + 107; the later step sets oddCounter to evenCounter + 67.
        int next = ((current | 0x6b) << 1) - (current ^ 0x6b);
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        this.videoSkip = videoSkip;
        int base = evenCounter;
        int result = ((base | 0x43) << 1) - (base ^ 0x43);
        oddCounter = result % 128;
        if (result % 2 == 0) {
        }
    }

    public int getVideoSkip() {
        int current = evenCounter;
        // evenCounter + 49, then oddCounter + 97.
        int next = ((current | 0x31) << 1) - (current ^ 0x31);
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        int videoSkip = this.videoSkip;
        int base = oddCounter;
        int delta = -97;
        int result = ((base & -delta) << 1) + (-delta ^ base);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
        return videoSkip;
    }

    public int getMaxImpr() {
        int current = oddCounter;
        // oddCounter + 31, then oddCounter + 39; both write evenCounter, so it ends as (oddCounter
        // + 39) % 128.
        int next = ((current | 0x1f) << 1) - (current ^ 0x1f);
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        int maxImpr = this.maxImpr;
        int result = oddCounter + 39;
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
        return maxImpr;
    }

    public void setMaxImpr(int maxImpr) {
        // evenCounter + 75; both arms store maxImpr.
        int next = evenCounter + 76 - 1;
        oddCounter = next % 128;
        switch (next % 2 == 0 ? 0 : 1) {
            case 0: {
                this.maxImpr = maxImpr;
                int trap = 10 / 0;
                break;
            }
            default:
                this.maxImpr = maxImpr;
                break;
        }
    }

    public int getImpressionInterval() {
        int current = oddCounter;
        int offset = -49;
        // oddCounter + 49; both arms read the field, and this getter writes only evenCounter.
        int next = ((current & -offset) << 1) + (-offset ^ current);
        evenCounter = next % 128;
        int impressionInterval;
        switch (next % 2 != 0 ? 1 : 0) {
            case 0:
                impressionInterval = this.impressionInterval;
                break;
            default: {
                impressionInterval = this.impressionInterval;
                int length = ((Object[]) null).length;
                break;
            }
        }
        return impressionInterval;
    }

    public void setImpressionInterval(int impressionInterval) {
        // evenCounter + 37, then oddCounter + 31.
        int next = evenCounter + 38 - 1;
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        this.impressionInterval = impressionInterval;
        int base = oddCounter;
        int result = ((base & 0x1f) << 1) + (base ^ 0x1f);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
    }

    public int getAdMark() {
        int current = evenCounter;
        int offset = -29;
        // evenCounter + 29, then oddCounter + 99 below.
        int next = ((current & -offset) << 1) + (-offset ^ current);
        oddCounter = next % 128;
        int adMark;
        switch (next % 2 == 0 ? 1 : 0) {
            case 0:
                adMark = this.adMark;
                break;
            default: {
                adMark = this.adMark;
                int length = ((Object[]) null).length;
                break;
            }
        }
        int base = oddCounter;
        int delta = -99;
        int result = ((base & -delta) << 1) + (-delta ^ base);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
        return adMark;
    }

    public void setAdMark(int adMark) {
        // oddCounter + 85, then evenCounter + 107.
        int next = oddCounter + 85;
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        this.adMark = adMark;
        int result = evenCounter + 108 - 1;
        oddCounter = result % 128;
        if (result % 2 == 0) {
        }
    }

    /**
     * Returns Object's identity-based hash, since AdConfig declares no hashCode of its own.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}
