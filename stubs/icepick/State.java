/*
 * Stand-in for Icepick's @State annotation (frankiesardo:icepick 3), which no registry serves: it
 * only marks presenter fields; no processor runs here to save them.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
