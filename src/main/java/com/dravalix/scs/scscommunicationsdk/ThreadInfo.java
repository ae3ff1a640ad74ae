/*
 * Formats the calling thread's name, id, priority and group name into one labelled string.
 */
package com.dravalix.scs.scscommunicationsdk;

public abstract class ThreadInfo {

    public static String describeCurrentThread() {
        Thread local = Thread.currentThread();
        long id = local.getId();
        String name = local.getName();
        long priority = local.getPriority();
        ThreadGroup group = local.getThreadGroup();
        String groupName = group != null ? group.getName() : null;
        // For example main:(id)1:(priority)5:(group)main; a null group prints as the text null.
        return name + ":(id)" + id + ":(priority)" + priority + ":(group)" + groupName;
    }

}
