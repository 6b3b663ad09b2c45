// Stand-in for Minecraft's CommandSource: only the members this mod calls.
// What a command's messages can go to (an entity, the server).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** sendSystemMessage */
    void m_213846_(Component message);

    /** acceptsSuccess */
    boolean m_6999_();

    /** acceptsFailure */
    boolean m_7028_();

    /** shouldInformAdmins */
    boolean m_6102_();
}
