package com.melretia.vhlite.common;

import java.util.Date;

/**
 * One entry of the process-message log (Common.messages): who logged it, when, and the text.
 */
public class Message {
    /**
     * A new Message has all four fields null; nothing here sets or checks them.
     */
    public String tag;
    public String source;
    public Date date;
    public String text;
}
