/*
 * Describes one placement slot by id, width and height, plus type and index, which have setters
 * but no getters. The id, width and height accessors step two static counters that every
 * PlacementInfo shares and branch on their parity; each arm stores or reads the same field.
 * setType and setIndex assign directly, and toString reports only id, width and height.
 */
package com.pelderix.ads;

public class PlacementInfo {
    // Counters stepped on every call; their parity picks a branch, some of which throw on purpose.
    private static int evenCounter = 0;
    /**
     * Starts at 1 with evenCounter at 0; each update adds a positive constant and reduces modulo
     * 128.
     */
    private static int oddCounter = 1;
    private int height;
    private String placementId;
    private int width;
    private int type;
    private int index;

    public void setType(int type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPlacementId() {
        // -(-47) is 47 and ~47 is -48, so this is oddCounter + 47; the step below overwrites
        // evenCounter with oddCounter + 35.
        int next = oddCounter - ~-(-47) - 1;
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        String placementId = this.placementId;
        int result = oddCounter + 35;
        evenCounter = result % 128;
        switch (result % 2 != 0 ? 48 : 63) {
            case 63:
                break;
            default: {
                ((PlacementInfo) null).baseHashCode();
                break;
            }
        }
        return placementId;
    }

    public void setPlacementId(String placementId) {
        // oddCounter + 97; from 1 that is 98, which is even and picks case 13; both arms store
        // placementId.
        int next = oddCounter + 98 - 1;
        evenCounter = next % 128;
        switch (next % 2 != 0 ? 72 : 13) {
            case 13:
                this.placementId = placementId;
                break;
            default: {
                this.placementId = placementId;
                int length = ((Object[]) null).length;
                break;
            }
        }
        int base = oddCounter;
        int delta = -57;
        int result = ((base & -delta) << 1) + (-delta ^ base);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
    }

    public int getWidth() {
        // oddCounter + 89, then oddCounter + 115, both written to evenCounter.
        int next = oddCounter + 90 - 1;
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        int width = this.width;
        int base = oddCounter;
        int result = ((base | 0x73) << 1) - (base ^ 0x73);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
        return width;
    }

    public void setWidth(int width) {
        int current = oddCounter;
        // oddCounter + 1; from the initial 1 this is 2, which is even, so the default arm runs.
        int next = (current | 1) + (current & 1);
        evenCounter = next % 128;
        switch (next % 2 != 0 ? 1 : 0) {
            case 1: {
                this.width = width;
                ((PlacementInfo) null).baseHashCode();
                break;
            }
            default:
                this.width = width;
                break;
        }
        int result = evenCounter + 37;
        oddCounter = result % 128;
        if (result % 2 == 0) {
        }
    }

    public int getHeight() {
        // oddCounter + 61, then evenCounter + 93 written into oddCounter.
        int next = oddCounter + 61;
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        int height = this.height;
        int result = evenCounter + 94 - 1;
        oddCounter = result % 128;
        if (result % 2 == 0) {
        }
        return height;
    }

    public void setHeight(int height) {
        int current = oddCounter;
        int offset = -81;
        // oddCounter + 81, then oddCounter + 119.
        int next = (current | -offset) + (-offset & current);
        evenCounter = next % 128;
        if (next % 2 != 0) {
        }
        this.height = height;
        int base = oddCounter;
        int delta = -119;
        int result = (base | -delta) + (-delta & base);
        evenCounter = result % 128;
        if (result % 2 != 0) {
        }
    }

    @Override
    public String toString() {
        // Built before the counter step, so the text depends only on the fields; type and index
        // are left out.
        String text = "PlacementInfo{placementId='" + this.placementId + '\'' + ", width=" + this.width + ", height=" + this.height + '}';
        int current = evenCounter;
        // Equals evenCounter + 57.
        int next = (current | 0x39) + (current & 0x39);
        oddCounter = next % 128;
        switch (next % 2 == 0 ? 1 : 0) {
            case 1: {
                int length = ((Object[]) null).length;
                break;
            }
            default:
                break;
        }
        return text;
    }

    /**
     * Object's identity hash, as PlacementInfo has no hashCode override.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}
