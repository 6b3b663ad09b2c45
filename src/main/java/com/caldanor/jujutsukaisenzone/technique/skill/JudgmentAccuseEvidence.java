/*
 * Lists the two evidence outcomes of a judgment accusation, each with a numeric id and Chinese and
 * English labels.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

public enum JudgmentAccuseEvidence {
    CONFIRMED(0, "罪行确认", "Crime Confirmed"),
    CANNOT_CONFIRM(1, "无法确认", "Cannot Confirm");

    private final int id;
    private final String chinese;
    private final String english;

    JudgmentAccuseEvidence(int id, String chinese, String english) {
        this.id = id;
        this.chinese = chinese;
        this.english = english;
    }

    public int id() {
        return id;
    }

    public String chinese() {
        return chinese;
    }

    public String english() {
        return english;
    }

    /**
     * Any id other than 0 decodes to CANNOT_CONFIRM, so an unknown stored value never throws.
     */
    public static JudgmentAccuseEvidence fromId(int id) {
        return id == CONFIRMED.id ? CONFIRMED : CANNOT_CONFIRM;
    }
}
