/*
 * Request of type EXTERNAL that carries no credentials: hasCredentials reports false and erasing
 * does nothing.
 */
package co.melnoria.components.e57pvz.io;

public class ExternalRequest extends Request {

    @Override
    public Type getType() {
        return Type.EXTERNAL;
    }

    @Override
    public void eraseCredentials() {
        // No credentials to erase.
    }

    @Override
    public boolean hasCredentials() {
        return false;
    }

}
