package co.melnoria.components.e57pvz.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The program's texts, from the messages bundle beside this class. A key the bundle lacks comes
 * back as itself, so plain text can be handed in too.
 */
public final class Messages {

    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("co.melnoria.components.e57pvz.i18n.messages");

    private Messages() {
    }

    public static String getMessage(String key, Object... args) {
        if (!BUNDLE.containsKey(key)) {
            return key;
        }
        return MessageFormat.format(BUNDLE.getString(key), args);
    }
}
