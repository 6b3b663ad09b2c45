package com.caldanor.jujutsukaisenzone.music;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registered music track: a {@link RegistryObject} sound event and UI text keys.
 */
public record ModMusicTrack(
        String id,
        RegistryObject<SoundEvent> sound,
        String titleKey,
        String sourceKey,
        boolean loop) {

    /**
     * Only the lang key is stored; each call builds the Component from it.
     */
    public Component title() {
        return Component.m_237115_(titleKey);
    }

    public Component source() {
        return Component.m_237115_(sourceKey);
    }
}
