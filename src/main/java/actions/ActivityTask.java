package actions;

import org.solrono.lastbrowser.MainActivity;

/**
 * Parameterised unit of work: kind 0 removes a bookmark and refreshes its menu,
 * any other kind deletes a saved password and refreshes its menu.
 */
public final class ActivityTask implements Runnable {
    /** Selects the operation; see the task kinds listed in the class doc. */
    public final int kind;
    /** Host activity whose state the operation mutates. */
    public final MainActivity activity;
    /** Target key: bookmark (kind 0) or the site of a saved password (other kinds). */
    public final String value;
    /** Menu index passed to the relevant show*Menu call. */
    public final int index;

    public ActivityTask(MainActivity activity, String value, int index, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
        this.index = index;
    }

    /** Executes the operation selected by {@link #kind}. */
    @Override
    public final void run() {
        // Kind 0 goes through the bookmark store. Every other kind removes the key straight from
        // the saved-password preferences.
        switch (kind) {
            case 0:
                activity.bookmarkStore.removeBookmark(value);
                activity.showBookmarksMenu(index);
                return;
            default:
                // apply() updates the in-memory preferences at once and writes to disk later. The
                // menu rebuilt next therefore already lacks the entry.
                activity.passwordStore.prefs.edit().remove(value).apply();
                activity.showPasswordsMenu(index);
                return;
        }
    }
}
