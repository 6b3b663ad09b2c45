/*
 * Pairs a bit mask of held modifier keys with a base slot. Construction rejects any slot outside 1
 * to 9, and each has-method tests one bit of the mask.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

public record SpecialMoveInput(int modifierMask, int baseSlot) {
    /**
     * The flags are separate bits that combine by OR, so a mask of 5 means shift and alt are held
     * and ctrl is not.
     */
    public static final int MOD_SHIFT = 1;
    public static final int MOD_CTRL = 2;
    public static final int MOD_ALT = 4;

    public SpecialMoveInput {
        if (baseSlot < 1 || baseSlot > 9) {
            throw new IllegalArgumentException("baseSlot must be 1..9");
        }
    }

    public boolean hasShift() {
        return (this.modifierMask & MOD_SHIFT) != 0;
    }

    public boolean hasCtrl() {
        return (this.modifierMask & MOD_CTRL) != 0;
    }

    public boolean hasAlt() {
        return (this.modifierMask & MOD_ALT) != 0;
    }
}
