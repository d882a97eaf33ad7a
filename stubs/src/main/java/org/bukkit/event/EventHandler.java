// Stand-in for the Bukkit API, not the real server: marks a listener's method that handles the event it takes.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

    EventPriority priority() default EventPriority.NORMAL;

    /** A handler that ignores cancelled events is skipped once an earlier one cancelled the event. */
    boolean ignoreCancelled() default false;
}
