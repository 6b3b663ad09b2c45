/*
 * Starts the game through the test harness and checks what the mod set up at startup. It counts
 * the mod's entries in four registries and checks which innate skill sets exist. It also checks
 * that every declared key mapping is registered and what the data command prints for a fresh
 * player.
 */
package com.caldanor.jujutsukaisenzone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The mod started the way the host starts it: registries, skill sets, key mappings, the first command. */
class StartTest {

    /**
     * Walks the whole registry and counts only the entries whose key namespace equals the mod id,
     * so entries from other namespaces are skipped.
     */
    static long modEntries(IForgeRegistry<?> registry) {
        long count = 0;
        for (Object value : registry) {
            @SuppressWarnings("unchecked")
            IForgeRegistry<Object> r = (IForgeRegistry<Object>) registry;
            if (JjkzMod.MODID.equals(r.getKey(value).m_135827_())) count++;
        }
        return count;
    }

    @Test
    void registriesHoldTheModsEntries() {
        // Starting the game first ensures the registries are filled before they are counted.
        TestGame.game();
        assertEquals(47, modEntries(ForgeRegistries.ITEMS));
        assertEquals(14, modEntries(ForgeRegistries.ENTITY_TYPES));
        assertEquals(10, modEntries(ForgeRegistries.MOB_EFFECTS));
        assertEquals(4, modEntries(ForgeRegistries.BLOCKS));
    }

    @Test
    void theSixInnateSkillSetsAreRegistered() {
        TestGame.game();
        assertEquals(Set.of("limitless", "shrine", "judgment", "ratio", "ten_shadows", "love_rendezvous"),
                Set.copyOf(TechniqueSkillSetRegistry.getRegisteredTechniqueIds()));
    }

    @Test
    void everyKeyMappingOfTheModIsRegistered() {
        // Compares by name: the declared names are all KeyMappings carrying the mod's key prefix,
        // and each must appear among those the harness saw registered.
        Set<String> registered = TestGame.registeredKeyMappings().stream().map(KeyMapping::m_90860_).collect(Collectors.toSet());
        Set<String> declared = KeyMapping.all().stream().map(KeyMapping::m_90860_)
                .filter(name -> name.startsWith("key.jujutsukaisenzone.")).collect(Collectors.toSet());
        assertEquals(14, declared.size());
        assertTrue(registered.containsAll(declared), () -> "not registered: " + declared.stream().filter(n -> !registered.contains(n)).toList());
    }

    @Test
    void jjkzDataAnswersWithFactionCursedEnergyAndTechnique() {
        String out = TestGame.run("/jjkz data");
        assertTrue(out.contains("阵营: 未选择"), out);
        assertTrue(out.matches("(?s).*咒力: \\d+/\\d+.*"), out);
        assertTrue(out.contains("生得术式: none"), out);
    }
}
