/*
 * Immutable special-move variant tying a base skill to a modifier-key mask, validated on
 * construction, with helpers for the icon and the modifier label.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import net.minecraft.network.chat.Component;

public record TechniqueSpecialMove(
        String variantId,
        String baseSkillId,
        int modifierMask,
        Component displayName,
        String iconPath
) {

    /**
     * Rejects null or blank ids and a zero mask, so every instance carries at least one set
     * modifier bit.
     */
    public TechniqueSpecialMove {
        if (variantId == null || variantId.isBlank()) {
            throw new IllegalArgumentException("特别招式 variantId 不能为空");
        }
        if (baseSkillId == null || baseSkillId.isBlank()) {
            throw new IllegalArgumentException("特别招式必须指定 baseSkillId：" + variantId);
        }
        if (modifierMask == 0) {
            throw new IllegalArgumentException("特别招式必须指定修饰键：" + variantId);
        }
    }

    public boolean hasOwnIcon() {
        return iconPath != null && !iconPath.isBlank();
    }

    /**
     * Builds the label in the fixed order Shift, Ctrl, Alt, joined by '+': mask 5 gives
     * "Shift+Alt", mask 6 gives "Ctrl+Alt". Bits other than 1, 2 and 4 add nothing.
     */
    public String modifierLabel() {
        StringBuilder builder = new StringBuilder();
        // Modifier bits: 1 = Shift, 2 = Ctrl, 4 = Alt
        appendModifier(builder, 1, "Shift");
        appendModifier(builder, 2, "Ctrl");
        appendModifier(builder, 4, "Alt");
        return builder.toString();
    }

    private void appendModifier(StringBuilder builder, int flag, String label) {
        if ((modifierMask & flag) == 0) {
            return;
        }
        if (builder.length() > 0) {
            builder.append('+');
        }
        builder.append(label);
    }
}
