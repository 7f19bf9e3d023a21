/*
 * Holds one placement entry (priority, size, ad id, type and label) of the kind AdConfig keeps in
 * its placements map. Its counted accessors step the two static counters, which all Placement
 * objects share, and branch on their parity, storing or reading the same field in every arm.
 * getNetworkType and getAdUnitId skip the counters and return label and type directly, matching
 * what getLabel and getType return.
 */
package com.pelderix.ads;

public class Placement {
    // Counters stepped on every call; their parity picks a branch, some of which throw on purpose.
    private static int evenCounter = 0;
    /**
     * Starts at 1, with evenCounter at 0; every update is a counter plus a positive constant
     * modulo 128, which keeps both within 0..127.
     */
    private static int oddCounter = 1;
    private int priority;
    private int size;
    private String adId;
    private String type;
    private String label;

    public String getType() {
        int current = evenCounter;
        int offset = -43;
        // ((43 | c) << 1) - (c ^ 43) is c + 43; from 0 that sets oddCounter to 43, and the step
        // below overwrites it with evenCounter + 17 = 17.
        int next = ((-offset | current) << 1) - (current ^ -offset);
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        String type = this.type;
        int base = evenCounter;
        int delta = -17;
        int result = ((base & -delta) << 1) + (-delta ^ base);
        oddCounter = result % 128;
        if (result % 2 == 0) {
        }
        return type;
    }

    public void setType(String type) {
        int current = evenCounter;
        int offset = -113;
        // evenCounter + 113; afterwards oddCounter + 19 feeds evenCounter.
        int next = ((current & -offset) << 1) + (-offset ^ current);
        oddCounter = next % 128;
        switch (next % 2 == 0 ? 1 : 0) {
            case 1: {
                this.type = type;
                int length = ((Object[]) null).length;
                break;
            }
            default:
                this.type = type;
                break;
        }
        int base = oddCounter;
        int delta = -19;
        int result = ((base & -delta) << 1) + (-delta ^ base);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
    }

    public String getAdId() {
        int current = evenCounter;
        int offset = -91;
        // evenCounter + 91; both arms read adId.
        int next = ((-offset | current) << 1) - (current ^ -offset);
        oddCounter = next % 128;
        String adId;
        switch (next % 2 == 0 ? 1 : 0) {
            case 1: {
                adId = this.adId;
                int trap = 5 / 0;
                break;
            }
            default:
                adId = this.adId;
                break;
        }
        int base = oddCounter;
        // Equals oddCounter + 73.
        int result = ((base & 0x49) << 1) + (base ^ 0x49);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
        return adId;
    }

    public void setAdId(String adId) {
        // -(-13) is 13 and ~13 is -14, so this is evenCounter + 13.
        int next = evenCounter - ~-(-13) - 1;
        oddCounter = next % 128;
        switch (next % 2 == 0 ? 86 : 74) {
            case 74:
                this.adId = adId;
                break;
            default: {
                this.adId = adId;
                int trap = 12 / 0;
                break;
            }
        }
        int base = oddCounter;
        int delta = -95;
        // Equals oddCounter + 95.
        int result = ((-delta | base) << 1) - (base ^ -delta);
        evenCounter = result % 128;
        switch (result % 2 != 0 ? 1 : 0) {
            case 1: {
                int length = ((Object[]) null).length;
                break;
            }
            default:
                break;
        }
    }

    public int getPriority() {
        int current = evenCounter;
        int offset = -17;
        // evenCounter + 17; the priority value returned is the same in both arms.
        int next = ((-offset | current) << 1) - (current ^ -offset);
        oddCounter = next % 128;
        int priority;
        switch (next % 2 == 0 ? 1 : 0) {
            case 0:
                priority = this.priority;
                break;
            default: {
                priority = this.priority;
                int length = ((Object[]) null).length;
                break;
            }
        }
        return priority;
    }

    public void setPriority(int priority) {
        int current = evenCounter;
        // evenCounter + 91, then oddCounter + 33.
        int next = ((current | 0x5b) << 1) - (current ^ 0x5b);
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        this.priority = priority;
        int base = oddCounter;
        int result = ((base & 0x21) << 1) + (base ^ 0x21);
        evenCounter = result % 128;
        switch (result % 2 != 0 ? 0 : 1) {
            case 0: {
                int trap = 56 / 0;
                break;
            }
            default:
                break;
        }
    }

    public void setSize(int size) {
        int current = oddCounter;
        // oddCounter + 83, then evenCounter + 65; size is stored between them.
        int next = ((current & 0x53) << 1) + (current ^ 0x53);
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        this.size = size;
        int base = evenCounter;
        int delta = -65;
        int result = (base | -delta) + (-delta & base);
        oddCounter = result % 128;
        switch (result % 2 == 0 ? 1 : 0) {
            case 1: {
                int trap = 25 / 0;
                break;
            }
            default:
                break;
        }
    }

    public String getLabel() {
        int current = evenCounter;
        int offset = -63;
        // evenCounter + 63, then oddCounter + 87.
        int next = (current | -offset) + (-offset & current);
        oddCounter = next % 128;
        if (next % 2 == 0) {
        }
        String label = this.label;
        int base = oddCounter;
        int result = ((base | 0x57) << 1) - (base ^ 0x57);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
        return label;
    }

    public void setLabel(String label) {
        int current = oddCounter;
        // oddCounter + 121; from the initial 1 that is 122, which is even and picks the default
        // arm.
        int next = ((current & 0x79) << 1) + (current ^ 0x79);
        evenCounter = next % 128;
        switch (next % 2 != 0 ? 1 : 0) {
            case 1: {
                this.label = label;
                int length = ((Object[]) null).length;
                break;
            }
            default:
                this.label = label;
                break;
        }
        int result = evenCounter + 85;
        oddCounter = result % 128;
        if (result % 2 == 0) {
        }
    }

    /**
     * Returns label without touching the counters, so it yields what getLabel yields.
     */
    public String getNetworkType() {
        return label;
    }

    /**
     * Returns type rather than adId and skips the counters, so its value matches getType.
     */
    public String getAdUnitId() {
        return type;
    }
}
