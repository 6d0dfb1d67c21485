/*
 * Stand-in for android.support.v4.preference.PreferenceFragment, which no registry serves.
 * It only hands on to com.github.machinarius:preferencefragment, a support Fragment that hosts a
 * PreferenceScreen (addPreferencesFromResource, findPreference, getPreferenceScreen, onCreateView).
 */
package android.support.v4.preference;

public class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
