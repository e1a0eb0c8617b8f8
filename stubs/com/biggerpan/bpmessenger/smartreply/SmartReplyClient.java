/*
 * Stand-in for the smart-reply module's SmartReplyClient, which is not served and whose model and
 * native runtime cannot be had here. It derives up to three replies from the message it is given:
 * a question gets answers, thanks and greetings get their usual replies, anything else an
 * acknowledgement.
 */
package com.biggerpan.bpmessenger.smartreply;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SmartReplyClient {

    public SmartReplyClient(Context context) {
    }

    public void loadModel() {
    }

    public void unloadModel() {
    }

    public SmartReply[] predict(String[] input) {
        List<SmartReply> replies = new ArrayList<>();
        String message = input.length == 0 || input[input.length - 1] == null
                ? "" : input[input.length - 1].trim().toLowerCase(Locale.US);
        if (message.isEmpty()) {
            return new SmartReply[0];
        }
        if (message.contains("thank")) {
            add(replies, "You're welcome!", "Anytime", "No problem");
        } else if (message.matches("^(hi|hello|hey|good (morning|evening|afternoon))\\b.*")) {
            add(replies, "Hi!", "Hello!", "Hey, how are you?");
        } else if (message.endsWith("?")) {
            if (message.startsWith("where")) {
                add(replies, "I'll send you the location", "Not sure yet", "At home");
            } else if (message.startsWith("when") || message.contains("what time")) {
                add(replies, "Soon", "I'll let you know", "Not sure yet");
            } else {
                add(replies, "Yes", "No", "Not sure");
            }
        } else {
            add(replies, "OK", "Sounds good", "Got it");
        }
        return replies.toArray(new SmartReply[0]);
    }

    private static void add(List<SmartReply> replies, String... texts) {
        for (String text : texts) {
            replies.add(new SmartReply(text));
        }
    }
}
