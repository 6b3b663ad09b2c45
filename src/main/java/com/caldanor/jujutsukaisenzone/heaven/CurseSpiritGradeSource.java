/*
 * Implemented by entities that can report their own cursed spirit grade.
 */
package com.caldanor.jujutsukaisenzone.heaven;

import com.caldanor.jujutsukaisenzone.gameplay.CursedSpiritGrade;

public interface CurseSpiritGradeSource {
    CursedSpiritGrade cursedSpiritGrade();
}
