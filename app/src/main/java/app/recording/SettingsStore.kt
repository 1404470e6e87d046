package app.recording

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File

/** The app's settings: a preferences DataStore file under [AppDirs.dataDir]. */
class SettingsStore(
    file: File = File(AppDirs.dataDir(), "settings.preferences_pb"),
) : DataStore<Preferences> by PreferenceDataStoreFactory.create(produceFile = { file })
