package cz.pritanex.pritanex.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation listing the web deeplinks of an activity.
 */
@Retention(RetentionPolicy.CLASS)
public @interface WebDeepLink {

    /**
     * CLASS retention keeps these in class files but hides them from runtime reflection.
     */
    String[] value();

}
