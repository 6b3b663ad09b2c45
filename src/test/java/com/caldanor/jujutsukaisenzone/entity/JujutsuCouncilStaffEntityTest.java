package com.caldanor.jujutsukaisenzone.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** A right-click on a council staff member is answered with its role's line, before any item use. */
class JujutsuCouncilStaffEntityTest {

    @Test
    void theStaffMemberLookedAtAnswersWithItsRolesLine() {
        String contract = TestGame.run("spawn jujutsukaisenzone:jujutsu_council_staff 0.5 -60 2.5", "look 0.5 -58.5 2.5",
                "/jjkz councilStaff role contract", "use");
        assertTrue(contract.contains("Looking for work? Contracts are handled here."), contract);
        String reception = TestGame.run("/jjkz councilStaff role reception", "use");
        assertTrue(reception.contains("Welcome to the Jujutsu Council. How can I help you?"), reception);
    }
}
