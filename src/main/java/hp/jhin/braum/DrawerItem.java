/*
 * Pairs a drawer label with a drawable resource id; SmartLevel turns each one into an adapter map.
 */
package hp.jhin.braum;

public final class DrawerItem {

    public String title;
    public int iconRes;

    public DrawerItem(String drawerTitle, int drawerIcon) {
        title = drawerTitle;
        iconRes = drawerIcon;
    }
}
