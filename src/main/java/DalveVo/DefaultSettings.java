/*
 * Creates base settings and sets their kind to 7 on construction.
 */
package DalveVo;

class DefaultSettings extends SettingsBase {
    public DefaultSettings() {
        setKind(7);
    }
}
