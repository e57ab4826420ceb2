/*
 * Targets the class inside the package of MessageStore's context, so it only reaches this app's
 * activities.
 */
package unnamed;

import android.content.Intent;

/** Builds an Intent for a screen of this app named by its class name. */
public class IntentRouter {
    public static Intent createIntent(String className) {
        return new Intent().setClassName(MessageStore.getInstance().getContext(), className);
    }
}
