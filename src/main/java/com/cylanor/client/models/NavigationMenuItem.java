package com.cylanor.client.models;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the drawer menu: icon, title and its sub-entries (an empty list when it has none).
 */
public class NavigationMenuItem {
    private int icon;
    private String title;
    private List<NavigationMenuItem> navigationMenuItemChilds;

    /**
     * A null children list is replaced by an empty one, because the menu adapter reads its size.
     */
    public NavigationMenuItem(int icon, String title, List<NavigationMenuItem> navigationMenuItemChilds) {
        this.icon = icon;
        this.title = title;
        this.navigationMenuItemChilds = navigationMenuItemChilds != null ? navigationMenuItemChilds : new ArrayList<NavigationMenuItem>();
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public List<NavigationMenuItem> getNavigationMenuItemChilds() {
        return navigationMenuItemChilds;
    }
}
