/*
 * Enumerates the four device commands, each tied to a wire name, and builds a static map from name
 * to constant for reverse lookup. The map is filled after every constant exists, so each name is
 * already set when it is read.
 */
package com.dravalix.scs.scscommunicationsdk;

import java.util.HashMap;

public enum CommandType {
    REBOOT("rebootCommand"),
    RESET_LIFETIME_COUNTS("resetLifetimeCountsCommand"),
    RESET_STATISTICS("resetStatisticsCommand"),
    RESET_USER_PARAMS("resetUserParamsCommand");

    private final String commandName;
    public static final CommandTypeCompanion Companion = new CommandTypeCompanion();
    /**
     * Raw map from command name to constant, for example "rebootCommand" to REBOOT; an unknown
     * name gets null from get.
     */
    private static final HashMap lookup;

    public final String getCommandName() {
        return this.commandName;
    }

    public static final HashMap getLookup() {
        return lookup;
    }

    static {
        CommandType[] types = values();
        HashMap map = new HashMap();

        // A repeated name would overwrite the earlier entry, but the four names here are all
        // distinct.
        for (int i = 0; i < types.length; ++i) {
            CommandType type = types[i];
            map.put(type.getCommandName(), type);
        }

        lookup = map;
    }

    CommandType(String commandName) {
        this.commandName = commandName;
    }

}
