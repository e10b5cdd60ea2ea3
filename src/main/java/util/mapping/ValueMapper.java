/*
 * Maps a long value to another long, given the ValueSource it came from.
 */
package util.mapping;

import model.ValueSource;

public interface ValueMapper {
   long map(ValueSource source, long value);
}
