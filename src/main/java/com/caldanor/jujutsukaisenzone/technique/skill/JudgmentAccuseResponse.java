/*
 * Lists the four responses an accused can give, each with a numeric id and Chinese and English
 * labels; fromId turns stored ids back into constants.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

public enum JudgmentAccuseResponse {
    DENY(0, "否认", "Deny"),
    LIE(1, "撒谎", "Lie"),
    CONFESS(2, "坦白", "Confess"),
    NONE(3, "未作回应", "No Response");

    private final int id;
    private final String chinese;
    private final String english;

    JudgmentAccuseResponse(int id, String chinese, String english) {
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
     * This scans values in order, and an unmatched id such as 7 or -1 falls back to NONE, the same
     * result as id 3.
     */
    public static JudgmentAccuseResponse fromId(int id) {
        for (JudgmentAccuseResponse response : values()) {
            if (response.id == id) {
                return response;
            }
        }
        return NONE;
    }
}
