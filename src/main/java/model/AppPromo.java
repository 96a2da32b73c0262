/*
 * Immutable holder with getters only. PhraseAdapter reads the name and description, and hands
 * iconRes, a drawable resource id, to setImageResource.
 */
package model;

/**
 * A promoted app: its name, description, store package id and icon.
 */
public class AppPromo {

    private final String name;
    private final String description;
    private final String packageId;
    private final int iconRes;

    public AppPromo(String name, String description, String packageId, int iconRes) {
        this.name = name;
        this.description = description;
        this.packageId = packageId;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getIconRes() {
        return iconRes;
    }
}
