package com.torneren.permissionutil.model;

/**
 * One permission a screen asks for: the name shown to the user when it is refused (empty for a
 * permission that is only asked along with others) and how often it has been refused.
 */
public class PermissionModel {
    /**
     * Fixed at construction; isRequired depends only on it.
     */
    private final String name;
    /**
     * Mutable so the screen can count each refusal.
     */
    private int deniedCount;

    public PermissionModel(String name, int deniedCount) {
        this.name = name;
        this.deniedCount = deniedCount;
    }

    public String getName() {
        return name;
    }

    public int getDeniedCount() {
        return deniedCount;
    }

    public void setDeniedCount(int deniedCount) {
        this.deniedCount = deniedCount;
    }

    /**
     * A named permission must be granted before the screen goes on.
     */
    public boolean isRequired() {
        // Null and empty both mark a permission asked only along with others, so neither blocks
        // the screen.
        return name != null && !name.isEmpty();
    }
}
