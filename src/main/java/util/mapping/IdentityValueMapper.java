/*
 * Returns the value unchanged, ignoring the source, as a pass-through mapper.
 */
package util.mapping;

import model.ValueSource;

public class IdentityValueMapper implements ValueMapper {
   @Override
   public long map(ValueSource source, long value) {
      return value;
   }
}
