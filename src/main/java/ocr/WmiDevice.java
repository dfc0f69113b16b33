/*
 * Immutable holder for a wmi string, a name and an enabled flag. The wmi and name are null-checked
 * at construction, so their getters never return null.
 */
package ocr;

import kotlin.jvm.internal.Intrinsics;

public final class WmiDevice {
    private final String wmi;
    private final String name;
    private final boolean enabled;
    public WmiDevice(String wmi, String name, boolean enabled) {
        Intrinsics.checkNotNullParameter(wmi, "wmi");
        Intrinsics.checkNotNullParameter(name, "name");
        this.wmi = wmi;
        this.name = name;
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getName() {
        return this.name;
    }

    public final String getWmi() {
        return this.wmi;
    }
}
