// Stand-in for de.anwender.mcg.anatomy.AnatomyProfile: only the members this mod calls.
package de.anwender.mcg.anatomy;

import java.util.Set;

/** Which parts a body plan has that can be severed, and whether losing the head kills. */
public record AnatomyProfile(String bodyPlan, Set<BodyPart> severableParts, boolean decapitationKills) {
    public boolean canSever(BodyPart part) {
        return severableParts.contains(part);
    }
}
