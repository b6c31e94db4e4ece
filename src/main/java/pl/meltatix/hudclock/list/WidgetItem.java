/*
 * Mutable row model for the widget list, holding a widget id, its title and a preview bitmap; the
 * bitmap stays null until a preview is set.
 */
package pl.meltatix.hudclock.list;

import android.graphics.Bitmap;

public class WidgetItem {
    private int id;
    private Bitmap bitmap;
    private String title;

    public WidgetItem(int id) {
        this.id = id;
    }

    public WidgetItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Equality and hash use the id alone, so positionOfId can find a row with a throwaway
     * WidgetItem(id) whatever its title or bitmap.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WidgetItem that = (WidgetItem) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
