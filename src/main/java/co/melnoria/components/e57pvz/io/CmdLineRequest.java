package co.melnoria.components.e57pvz.io;

/**
 * A request built from the command line; it may carry the credentials given with -u.
 */
public class CmdLineRequest extends Request {

    @Override
    public Type getType() {
        return Type.CMD_LINE;
    }

    @Override
    public void eraseCredentials() {
        this.username = null;
        this.password = null;
    }

    @Override
    public boolean hasCredentials() {
        return this.username != null && this.password != null;
    }

}
