// Stand-in for the host platform: the base of an import plug-in. The import itself (the host's part)
// matches an imported row to a stored one by the key fields named here.
package kd.bos.form.plugin.impt;

public class BatchImportPlugin {

    /**
     * @return the comma-separated fields that match an imported row to a stored one; none by default
     */
    public String getDefaultKeyFields() {
        return "";
    }
}
