// Stand-in for team.creative.creativecore.common.util.registry.exception.RegistryException: only the members this mod calls.
package team.creative.creativecore.common.util.registry.exception;

public class RegistryException extends Exception {
    public RegistryException(String message) {
        super(message);
    }
}
