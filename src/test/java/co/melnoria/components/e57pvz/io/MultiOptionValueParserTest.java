/*
 * Checks MultiOptionValueParser's reading of comma-separated positional values. An empty position
 * reads as null, while a missing position or a malformed integer or boolean throws
 * IllegalArgumentException.
 */
package co.melnoria.components.e57pvz.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MultiOptionValueParserTest {

    private final MultiOptionValueParser parser = new MultiOptionValueParser();

    @Test
    void anEmptyPositionIsAValueNotGiven() {
        // Nothing comes before the comma, so position 0 is null and position 1 is 20.
        parser.parse(",20");
        assertNull(parser.getInteger(0));
        assertEquals(20, parser.getInteger(1));
        // A trailing comma leaves position 1 empty, so it reads as null rather than failing.
        parser.parse("true,");
        assertEquals(Boolean.TRUE, parser.getBoolean(0));
        assertNull(parser.getBoolean(1));
    }

    @Test
    void aMissingPositionOrAMalformedValueIsRefused() {
        // With a single value, asking for position 1 throws instead of returning null.
        parser.parse("5");
        assertThrows(IllegalArgumentException.class, () -> parser.getInteger(1));
        parser.parse("5,x");
        assertThrows(IllegalArgumentException.class, () -> parser.getInteger(1));
        // yes is not accepted as a boolean, even though false at position 1 is valid.
        parser.parse("yes,false");
        assertThrows(IllegalArgumentException.class, () -> parser.getBoolean(0));
    }
}
