// Stand-in for net.minecraftforge.client.ClientCommandHandler: only the members this mod calls.
package net.minecraftforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;

/**
 * Commands that run on the client without reaching the server: CMDCam's stand-in registers `cam` at
 * client setup; any other command is left to the server (runCommand returns false).
 */
public class ClientCommandHandler {
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    public static CommandDispatcher<CommandSourceStack> getDispatcher() {
        return DISPATCHER;
    }

    /** Runs the command (without its slash) if its first word is a client command; false otherwise. */
    public static boolean runCommand(String command) {
        String first = command.split(" ", 2)[0];
        boolean known = DISPATCHER.getRoot().getChildren().stream().anyMatch(node -> first.equals(node.getLiteral()));
        if (!known) {
            return false;
        }
        try {
            DISPATCHER.execute(command, null);
        } catch (CommandSyntaxException e) {
            System.out.println("[client command] " + e.getMessage());
        }
        return true;
    }
}
