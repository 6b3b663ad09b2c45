/*
 * Holds two per-block settings, a texture folder and a SkyblockPass, and keeps them the same in
 * save data and on clients. Each setter marks the entity changed and, once it is in a level, sends
 * a block update so clients get the new value. m_183515_ writes both settings and m_142466_ reads
 * them back with fallbacks. The client update tag and packet reuse m_183515_'s output.
 */
package com.caldanor.jujutsukaisenzone.blockentity;

import com.caldanor.jujutsukaisenzone.registry.ModBlockEntities;
import com.noodlegamer76.shadered.client.util.skyblock.SkyblockPass;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class JJKZSkyblockEntity extends BlockEntity {
    /**
     * Serves both as the starting folder and as the fallback when a saved Texture string fails to
     * parse.
     */
    public static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("shadered", "textures/environment/space");

    private static final String TAG_TEXTURE = "Texture";
    private static final String TAG_PASS = "Pass";

    private ResourceLocation textureFolder = DEFAULT_TEXTURE;
    private SkyblockPass pass = SkyblockPass.NORMAL;

    public JJKZSkyblockEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.JJKZ_SKYBLOCK.get(), pPos, pBlockState);
    }

    public ResourceLocation getTextureFolder() {
        return textureFolder;
    }

    public void setTextureFolder(ResourceLocation textureFolder) {
        this.textureFolder = textureFolder;
        m_6596_();
        // f_58857_ is null before the entity joins a level, so at that point only the changed mark
        // is recorded and no update is sent.
        if (f_58857_ != null) {
            // 3 = notify neighbours and send to clients
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public SkyblockPass getPass() {
        return pass;
    }

    public void setPass(SkyblockPass pass) {
        this.pass = pass;
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        // If the Texture key is absent, textureFolder keeps its current value instead of resetting
        // to DEFAULT_TEXTURE.
        if (tag.m_128441_(TAG_TEXTURE)) {
            try {
                textureFolder = new ResourceLocation(tag.m_128461_(TAG_TEXTURE));
            } catch (Exception e) {
                textureFolder = DEFAULT_TEXTURE;
            }
        }
        // Pass is stored as an enum ordinal, so reordering the SkyblockPass constants changes
        // which pass saved blocks load. An ordinal out of range, such as -1 or values().length,
        // falls back to NORMAL.
        int passOrdinal = tag.m_128451_(TAG_PASS);
        if (passOrdinal >= 0 && passOrdinal < SkyblockPass.values().length) {
            pass = SkyblockPass.values()[passOrdinal];
        } else {
            pass = SkyblockPass.NORMAL;
        }
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_(TAG_TEXTURE, textureFolder.toString());
        tag.m_128405_(TAG_PASS, pass.ordinal());
    }

    /**
     * Writes into a fresh tag, so clients receive the same Texture and Pass entries that the save
     * method writes.
     */
    @Override
    @NotNull
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
