/*
 * Decides whether an SE is open to a holder, given the technique ids they own. Generic accepts
 * everyone, and Technique accepts only holders owning its one id. The sealed hierarchy lets
 * callers such as SeEffectRegistry pattern-match on the two records.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

import java.util.Collection;

/**
 * SE 的适用范围：通用，或限定于某个术式。
 */
public sealed interface SeScope permits SeScope.Generic, SeScope.Technique {

    /** 该 SE 是否对拥有这些术式的持有者开放。 */
    boolean matches(Collection<String> ownedTechniqueIds);

    /** 通用：任何人。 */
    record Generic() implements SeScope {
        @Override
        public boolean matches(Collection<String> ownedTechniqueIds) {
            return true;
        }
    }

    /** 专用：仅拥有指定术式 id 的持有者。 */
    record Technique(String techniqueId) implements SeScope {
        public Technique {
            // Rejecting a blank id here means every Technique scope has a real id for
            // SeEffectRegistry.validate to check against registered techniques.
            if (techniqueId == null || techniqueId.isBlank()) {
                throw new IllegalArgumentException("techniqueId（专用 SE 必须写明术式 id）");
            }
        }

        @Override
        public boolean matches(Collection<String> ownedTechniqueIds) {
            // A null collection counts as owning no techniques and returns false instead of
            // throwing.
            return ownedTechniqueIds != null && ownedTechniqueIds.contains(techniqueId);
        }
    }

    static SeScope generic() { return new Generic(); }

    static SeScope technique(String techniqueId) { return new Technique(techniqueId); }
}
