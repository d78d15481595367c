/*
 * Stand-in for androidx.activity's registry entry: the live callback of a key and its contract.
 */
package unnamed;

public final class ResultLauncherEntry {
    public final ResultCallback callback;
    public final BrowserSupport contract;

    public ResultLauncherEntry(ResultCallback callback, BrowserSupport contract) {
        this.callback = callback;
        this.contract = contract;
    }
}
