/*
 * Exposes the default channel buffer size from a system property, defaulting to 64.
 */
package unnamed;

public final class ChannelConfig {

    public static final ChannelConfig INSTANCE = new ChannelConfig();
    public static final int DEFAULT_BUFFER = (int) SystemProps.systemProp("kotlinx.coroutines.channels.defaultBuffer", 64L, 1L, 2147483646L);
}
