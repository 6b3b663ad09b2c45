/*
 * Registers the built-in voice lines for three shrine technique events under the sukuna character
 * id. Each registration has a float value and one or more sounds taken from ModSounds.
 */
package com.caldanor.jujutsukaisenzone.player.mimicry;

import com.caldanor.jujutsukaisenzone.api.mimicry.MimicryVoiceLineEvents;
import com.caldanor.jujutsukaisenzone.api.mimicry.MimicryVoiceLines;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;

/**
 * 模仿术式各技能的默认语音注册。
 */
public final class MimicryVoiceLineDefaults {

    private MimicryVoiceLineDefaults() {
    }

    public static void register() {
        // The first event passes two sounds; the other two pass one each.
        MimicryVoiceLines.register(MimicryVoiceLineEvents.SHRINE_KAI_SLASH, MimicryCharacterRegistry.CHARACTER_SUKUNA,
                0.3F, ModSounds.SUKUNA_KAI.get(), ModSounds.SUKUNA_HMPH.get());
        MimicryVoiceLines.register(MimicryVoiceLineEvents.SHRINE_FUGA_LAUNCH, MimicryCharacterRegistry.CHARACTER_SUKUNA,
                0.4F, ModSounds.SUKUNA_FUGA.get());
        MimicryVoiceLines.register(MimicryVoiceLineEvents.SHRINE_FUGA_BOOM_END, MimicryCharacterRegistry.CHARACTER_SUKUNA,
                0.3F, ModSounds.SUKUNA_ZONGAI_TANOSHIMETA.get());
    }
}
