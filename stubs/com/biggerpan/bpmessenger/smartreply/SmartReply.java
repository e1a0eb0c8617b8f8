/*
 * Stand-in for the smart-reply module's SmartReply, which is not served: one suggested reply.
 */
package com.biggerpan.bpmessenger.smartreply;

public class SmartReply {

    private final String text;

    public SmartReply(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
