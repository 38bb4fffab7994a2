/*
 * Callbacks to refresh, update or bind item views and report scroll positions.
 */
package app.image;

import android.view.View;

public interface ViewEventListener {
    void refresh();
    void updateItem ( View view, int position,Bounds id);
    void bindItem (View view,int section,int position,Bounds id);
    void onScrolled(int pos, int last);
}
