/*
 * Stand-in for the phone system's own framework resources (resource package 0x11), which every
 * app on that system reads by id and which are not on this machine. It wraps an app's resources
 * and adds the two strings the memory-clean gadget reads, worded from how the gadget uses them;
 * every other id is the wrapped resources'.
 */
package miui.content.res;

import android.content.res.Resources;
import android.util.SparseArray;

public class SystemResources extends Resources {
    private static final SparseArray<String> STRINGS = new SparseArray<>();

    static {
        // Memory cleaned: the amount freed, then the amount now free.
        STRINGS.put(0x1107008b, "%1$s freed, %2$s free now");
        // Nothing was freed.
        STRINGS.put(0x1107008c, "Memory is already clean");
    }

    /** Shares the wrapped resources' implementation, so their display and configuration hold. */
    public SystemResources(Resources base) {
        super(base.getClassLoader());
        setImpl(base.getImpl());
    }

    @Override
    public String getString(int id) throws NotFoundException {
        String value = STRINGS.get(id);
        return value != null ? value : super.getString(id);
    }
}
