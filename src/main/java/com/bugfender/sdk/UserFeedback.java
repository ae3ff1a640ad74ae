/*
 * Opens Bugfender's feedback screen from the given activity with fixed texts, started for result
 * with request code 2222 so that onActivityResult can recognise the reply.
 */
package com.bugfender.sdk;

import android.app.Activity;

public class UserFeedback {
    public static void sendFeedback(final Activity activity) {
        activity.startActivityForResult(
                Bugfender.getUserFeedbackActivityIntent(
                        activity,
                        "Feedback",
                        "Dear user thank you for providing your feedback, It's help us to understand your issue. Device Identifier",
                        "The subject of your feedback",
                        "Your feedback",
                        "Send"),
                2222);
    }
}
