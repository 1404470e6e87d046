// Input-device stand-in (stubs/), for machines with no sound card: a Java Sound mixer whose one
// capture line plays back the WAV file named by the system property garvozo.inputWav (or the
// environment variable GARVOZO_INPUT_WAV) in real time, then silence until it is stopped. It is
// registered through META-INF/services, so it only needs to be on the classpath.
package stubs.audio

import java.io.File
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Control
import javax.sound.sampled.DataLine
import javax.sound.sampled.Line
import javax.sound.sampled.LineListener
import javax.sound.sampled.Mixer
import javax.sound.sampled.TargetDataLine
import javax.sound.sampled.spi.MixerProvider

class WavFileMixerProvider : MixerProvider() {
    override fun getMixerInfo(): Array<Mixer.Info> = arrayOf(WavFileMixer.INFO)

    override fun getMixer(info: Mixer.Info?): Mixer =
        if (info == null || info == WavFileMixer.INFO) WavFileMixer() else throw IllegalArgumentException("unknown mixer $info")
}

class WavFileMixer : Mixer {
    companion object {
        val INFO = object : Mixer.Info("WAV file input", "stubs", "Reads a WAV file as a microphone", "1") {}
        private val LINE_INFO = DataLine.Info(TargetDataLine::class.java, AudioFormat(16000f, 16, 1, true, false))
    }

    override fun getMixerInfo(): Mixer.Info = INFO
    override fun getSourceLineInfo(): Array<Line.Info> = emptyArray()
    override fun getTargetLineInfo(): Array<Line.Info> = arrayOf(LINE_INFO)
    override fun getSourceLineInfo(info: Line.Info?): Array<Line.Info> = emptyArray()
    override fun getTargetLineInfo(info: Line.Info?): Array<Line.Info> =
        if (isLineSupported(info)) arrayOf(LINE_INFO) else emptyArray()
    override fun isLineSupported(info: Line.Info?): Boolean = info != null && LINE_INFO.matches(info)
    override fun getLine(info: Line.Info?): Line =
        if (isLineSupported(info)) WavFileLine() else throw IllegalArgumentException("unsupported line $info")
    override fun getMaxLines(info: Line.Info?): Int = AudioSystem.NOT_SPECIFIED
    override fun getSourceLines(): Array<Line> = emptyArray()
    override fun getTargetLines(): Array<Line> = emptyArray()
    override fun synchronize(lines: Array<out Line>?, maintainSync: Boolean) = throw IllegalArgumentException("no sync")
    override fun unsynchronize(lines: Array<out Line>?) {}
    override fun isSynchronizationSupported(lines: Array<out Line>?, maintainSync: Boolean) = false
    override fun getLineInfo(): Line.Info = Line.Info(Mixer::class.java)
    override fun open() {}
    override fun close() {}
    override fun isOpen(): Boolean = true
    override fun getControls(): Array<Control> = emptyArray()
    override fun isControlSupported(control: Control.Type?) = false
    override fun getControl(control: Control.Type?): Control = throw IllegalArgumentException("no controls")
    /**
     * Listeners are dropped here and on the line, so no open, start, stop or close events are
     * sent, unlike a Java Sound line, which notifies its listeners of these.
     */
    override fun addLineListener(listener: LineListener?) {}
    override fun removeLineListener(listener: LineListener?) {}
}

/** Delivers the WAV's PCM no faster than real time; after its end, silence. */
class WavFileLine : TargetDataLine {
    private var format = AudioFormat(16000f, 16, 1, true, false)
    private var source: AudioInputStream? = null
    @Volatile private var open = false
    @Volatile private var running = false
    private var startedAt = 0L
    private var delivered = 0L

    /**
     * The requested buffer size is ignored, and getBufferSize always reports 1600 frames, where
     * Java Sound takes this argument as the requested buffer size.
     */
    override fun open(format: AudioFormat, bufferSize: Int) = open(format)

    override fun open(format: AudioFormat) {
        val path = System.getProperty("garvozo.inputWav") ?: System.getenv("GARVOZO_INPUT_WAV")
            ?: throw IllegalStateException("set garvozo.inputWav to the WAV file that the input line plays")
        this.format = format
        source = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(File(path)))
        open = true
    }

    override fun open() = open(format)

    override fun start() {
        startedAt = System.nanoTime()
        delivered = 0
        running = true
    }

    override fun stop() {
        running = false
    }

    override fun close() {
        running = false
        open = false
        source?.close()
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        val frame = format.frameSize
        val wanted = len / frame * frame
        while (running) {
            val due = ((System.nanoTime() - startedAt) / 1e9 * format.frameRate).toLong() * frame - delivered
            if (due >= wanted) break
            Thread.sleep(5)
        }
        if (!running) return -1
        val n = source!!.readNBytes(b, off, wanted)
        b.fill(0, off + n, off + wanted)
        delivered += wanted
        return wanted
    }

    /**
     * Always reports 0 bytes, while a Java Sound capture line reports how many captured bytes can
     * be read without blocking.
     */
    override fun available(): Int = 0
    override fun drain() {}
    override fun flush() {}
    override fun isRunning(): Boolean = running
    override fun isActive(): Boolean = running
    override fun getFormat(): AudioFormat = format
    override fun getBufferSize(): Int = format.frameSize * 1600
    override fun getFramePosition(): Int = (delivered / format.frameSize).toInt()
    override fun getLongFramePosition(): Long = delivered / format.frameSize
    override fun getMicrosecondPosition(): Long = (delivered / format.frameSize * 1_000_000 / format.frameRate).toLong()
    override fun getLevel(): Float = AudioSystem.NOT_SPECIFIED.toFloat()
    override fun getLineInfo(): Line.Info = DataLine.Info(TargetDataLine::class.java, format)
    override fun isOpen(): Boolean = open
    override fun getControls(): Array<Control> = emptyArray()
    override fun isControlSupported(control: Control.Type?) = false
    override fun getControl(control: Control.Type?): Control = throw IllegalArgumentException("no controls")
    override fun addLineListener(listener: LineListener?) {}
    override fun removeLineListener(listener: LineListener?) {}
}
