package co.melnoria.e57.io;

import co.melnoria.components.auth.AuthUtils;

import java.util.Optional;

/**
 * Reads the program's settings: a system property, or an environment variable (see
 * AuthUtils.getPropertyOrEnv).
 */
public final class PathResolver {

    private PathResolver() {
    }

    /**
     * The setting's value; "true" and "false" come back as Boolean, any other text as String.
     */
    public static Optional<Object> get(String key) {
        return Optional.ofNullable(AuthUtils.getPropertyOrEnv(key, null))
                .map(value -> value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : value);
    }
}
