/*
 * A fixed set of council staff roles, each with a lowercase id that builds its name and
 * interact-message translation keys. byId and isKnownId accept the English ids and their Chinese
 * aliases, ignoring surrounding spaces and letter case. byId falls back to GENERIC for anything it
 * does not match.
 */
package com.caldanor.jujutsukaisenzone.entity;

import javax.annotation.Nullable;

public enum StaffRole {
    GENERIC("generic"),
    RECEPTION("reception"),
    CONTRACT("contract"),
    DISPATCH("dispatch");

    private final String id;

    StaffRole(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * For example, RECEPTION gives entity.jujutsukaisenzone.jujutsu_council_staff.reception.
     */
    public String translationKey() {
        return "entity.jujutsukaisenzone.jujutsu_council_staff." + this.id;
    }

    public String interactMessageKey() {
        return "message.jujutsukaisenzone.council_staff.interact." + this.id;
    }

    /**
     * Null or empty text gives GENERIC. Otherwise the trimmed, lowercased text is matched, so "
     * Contract " and "委托" both give CONTRACT and unknown text gives GENERIC. The loop catches the
     * id of any constant that has no case of its own.
     */
    public static StaffRole byId(@Nullable String id) {
        if (id == null || id.isEmpty()) {
            return GENERIC;
        }
        return switch (id.trim().toLowerCase()) {
            case "reception", "接待" -> RECEPTION;
            case "contract", "委托" -> CONTRACT;
            case "dispatch", "出击" -> DISPATCH;
            case "generic", "其他事务" -> GENERIC;
            default -> {
                for (StaffRole value : values()) {
                    if (value.id.equals(id.trim().toLowerCase())) {
                        yield value;
                    }
                }
                yield GENERIC;
            }
        };
    }

    /**
     * Uses the same matching as byId but reports whether the text named a role. This lets a caller
     * tell an explicit "generic" apart from unknown text that byId would also turn into GENERIC.
     */
    public static boolean isKnownId(@Nullable String id) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        return switch (id.trim().toLowerCase()) {
            case "reception", "接待", "contract", "委托", "dispatch", "出击", "generic", "其他事务" -> true;
            default -> {
                for (StaffRole value : values()) {
                    if (value.id.equals(id.trim().toLowerCase())) {
                        yield true;
                    }
                }
                yield false;
            }
        };
    }
}
