/*
 * Decides whether a chest belongs to a structure whose chests are protected. isLootableChestBlock
 * filters by block class, while isProtectedStructureChest checks each structure the level's
 * structure manager reports at the position, matching by registry path or by tag.
 */
package com.caldanor.jujutsukaisenzone.effect;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class ProtectedChestStructureRules {
    private static final String MINESHAFT_STRUCTURE = "mineshaft";
    private static final String MONSTER_ROOM_STRUCTURE = "monster_room";

    private ProtectedChestStructureRules() {
    }

    public static boolean isLootableChestBlock(BlockState state) {
        return state.m_60734_() instanceof ChestBlock;
    }

    public static boolean isProtectedStructureChest(ServerLevel level, BlockPos pos) {
        // Returns on the first match; an empty map means no structure covers pos, so the result is
        // false.
        for (Structure structure : level.m_215010_().m_220522_(pos).keySet()) {
            ResourceLocation id = level.m_9598_()
                    .m_175515_(Registries.f_256944_)
                    .m_7981_(structure);
            // A structure missing from the registry has no id to test and is skipped rather than
            // failing.
            if (id == null) {
                continue;
            }
            String path = id.m_135815_();
            // Only the path is compared, so a mineshaft or monster_room path in any namespace
            // matches.
            if (MINESHAFT_STRUCTURE.equals(path) || MONSTER_ROOM_STRUCTURE.equals(path)) {
                return true;
            }
            // Otherwise resolves the structure's key to a registry holder and tests tag
            // StructureTags.f_215889_; a missing key or holder yields false.
            if (level.m_9598_()
                    .m_175515_(Registries.f_256944_)
                    .m_7854_(structure)
                    .flatMap(level.m_9598_().m_175515_(Registries.f_256944_)::m_203636_)
                    .map(holder -> holder.m_203656_(StructureTags.f_215889_))
                    .orElse(false)) {
                return true;
            }
        }
        return false;
    }
}
