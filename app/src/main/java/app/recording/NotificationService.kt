/*
 * Turns upload jobs that reach DONE or FAILED into notices for the user. bind collects the
 * repository's job list and calls notify once per file, and notify shows a tray message where
 * there is a tray or writes a log line where there is not.
 */
package app.recording

import java.awt.SystemTray
import java.awt.Toolkit
import java.awt.TrayIcon
import recording.AppLogger

/** Tells the user of ended jobs: a tray message where the system has a tray, else a log line. */
class NotificationService(private val uploads: UploadRepository) {
    /**
     * Built on the first notify, which adds the icon to the system tray once; it stays null where
     * no tray is supported.
     */
    private val tray: TrayIcon? by lazy {
        if (!SystemTray.isSupported()) return@lazy null
        val image = Toolkit.getDefaultToolkit().createImage(
            javaClass.classLoader.getResource("composeResources/garvozo.composeapp.generated.resources/drawable/app_icon.png"),
        )
        TrayIcon(image, "Quillnote").apply { isImageAutoSize = true; SystemTray.getSystemTray().add(this) }
    }

    fun notify(title: String, text: String) {
        // displayMessage returns Unit, so the log line is written only when there is no tray.
        tray?.displayMessage(title, text, TrayIcon.MessageType.INFO)
            ?: AppLogger.info("notification", title, mapOf("text" to text))
    }

    /** Notifies once for each job that ends DONE or FAILED. */
    suspend fun bind() {
        // Files already told of, kept for one bind call. The whole list is emitted on every
        // change, so without this set a finished job would be announced again each time. Only a
        // file's first ending status is ever told.
        val told = mutableSetOf<java.io.File>()
        uploads.jobs().collect { jobs ->
            jobs.filter { it.status == UploadRepository.Status.DONE || it.status == UploadRepository.Status.FAILED }
                .filter { told.add(it.file) }
                .forEach { job ->
                    if (job.status == UploadRepository.Status.DONE) notify("Transcript ready", job.file.name)
                    else notify("Transcription failed", "${job.file.name}: ${job.error}")
                }
        }
    }
}
