/*
 * Maps group kinds to the fixed int codes 1 to 4 and back.
 */
package com.evtenor.dao.model;

public enum GroupType {

	GROUP(1),MIX(2),VIRTUAL(3),AD(4);

    private int type;

    GroupType(final int p) {
        type = p;
    }

    public int value() {
        return type;
    }

    /**
     * Codes outside 1 to 4, such as 0 or 5, fall back to GROUP, so getType(p).value() equals p
     * only for 1 to 4.
     */
    public static GroupType getType(final int p) {
        switch (p) {
        case 1:
            return GROUP;
        case 2:
            return MIX;
        case 3:
            return VIRTUAL;
        case 4:
            return AD;
        default:
            return GROUP;
        }
    }

}
