/*
 * Holds one hidden-menu row's title, description, visibility and control type; the three-argument
 * constructor gives type 0, and each item starts with checked set to false.
 */
package app.laundry.ui;

public class MenuItem2 {

    private String title;
    private String description;
    private Boolean visible;
    private Boolean checked;
    private int type;

    public MenuItem2(String title, String description, Boolean visible) {
        init(title, description, visible, 0);
    }

    public MenuItem2(String title, String description, Boolean visible, int type) {
        init(title, description, visible, type);
    }

    /**
     * Shared by both constructors; visible is kept boxed, so isVisible returns null if null was
     * passed.
     */
    private void init(String title, String description, Boolean visible, int type) {
        this.title = title;
        this.description = description;
        this.visible = visible;
        this.checked = Boolean.FALSE;
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public Boolean isVisible() {
        return visible;
    }
}
