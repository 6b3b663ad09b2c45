/*
 * Declares no members. ParCoolIntegrationRegistrar registers an instance of it on Forge's main
 * event bus when both ParCool mods are present.
 */
package com.caldanor.jujutsukaisenzone.compat;

public final class ParCoolAerialBridge {
}
