package androidx.viewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract adapter that supplies pages to a paging container. Subclasses create, remove and match
 * page objects; the container keeps the objects returned by g and passes them back.
 */
public abstract class a_2 {
    /**
     * Each adapter instance owns its own observable, so observers registered with one adapter
     * never hear changes from another.
     */
    private final DataSetObservable a = new DataSetObservable();
    /**
     * Single observer slot written by l; a later call replaces the earlier observer instead of
     * adding a second one.
     */
    private DataSetObserver b;

    /**
     * Update hook for the given container.
     * 
     * @param viewGroup
     *            The containing View whose pages are updated.
     */
    public abstract void m(ViewGroup viewGroup);

    /**
     * Creates the page for the given position.
     * 
     * @param viewGroup
     *            The containing View in which the page will be placed.
     * @param position
     *            The page position to be instantiated.
     * @return Returns an Object representing the new page.
     */
    public abstract Object g(ViewGroup viewGroup, int position);

    /**
     * Update hook for the given container.
     * 
     * @param viewGroup
     *            The containing View whose pages are updated.
     */
    public abstract void b(ViewGroup viewGroup);

    /**
     * Removes the page at the given position.
     * 
     * @param viewGroup
     *            The containing View.
     * @param position
     *            The page position to be removed.
     * @param obj
     *            The same object that was returned by
     *            {@link #g(ViewGroup, int)}.
     */
    public abstract void a(ViewGroup viewGroup, int position, Object obj);

    /**
     * Marks the page at {@code position} as the primary one.
     * 
     * @param viewGroup
     *            The containing View.
     * @param position
     *            The page position that will be set as primary.
     * @param obj
     *            The same object that was returned by
     *            {@link #g(ViewGroup, int)}.
     */
    public abstract void k(ViewGroup viewGroup, int position, Object obj);

    /**
     * Returns the number of items to be displayed.
     * 
     * @return The number of items.
     */
    public abstract int c();

    /**
     * Returns the new position of the given page object. The default
     * implementation returns -1.
     * 
     * @param object
     *            The object representing an item that was returned by a call to
     *            {@link #g(ViewGroup, int)}
     */
    public int d(Object object) {
        // -1 is returned for every object unless a subclass overrides this, so callers must treat
        // -1 as a valid answer and not as an index.
        return -1;
    }

    /**
     * Returns the title of the item at {@code position}.
     * <p>
     * The default implementation returns null.
     * </p>
     * 
     * @param position
     *            The position of the title requested.
     */
    public CharSequence e(int position) {
        // Null means the item has no title, so callers must check for it before showing a label.
        return null;
    }

    /**
     * Returns the width of the item at {@code position}.
     * <p>
     * The default implementation returns 1.
     * </p>
     * 
     * @param position
     *            The position of the item requested.
     */
    public float f(int position) {
        // 1.f is the default for every position unless a subclass overrides this.
        return 1.f;
    }

    /**
     * Package-private so only code in this package can install the observer. Passing null clears
     * the slot.
     */
    void l(DataSetObserver o) {
        // The write is made under the adapter's own lock, so code that reads b under the same lock
        // sees a complete update.
        synchronized (this) {
            b = o;
        }
    }

    /**
     * Returns a Parcelable representing the per-instance state of this adapter.
     */
    public abstract Parcelable j();

    /**
     * Restores per-instance state in this adapter previously saved by
     * {@link #j()}.
     */
    public abstract void i(Parcelable parcelable, ClassLoader classLoader);

    /**
     * Determines whether a page View is associated with a key object
     * as returned by {@link #g(ViewGroup, int)}.
     * 
     * @param view
     *            Page View to check for association with {@code obj}
     * @param obj
     *            Key object to check association with
     */
    public abstract boolean h(View view, Object obj);
}
