package recording

import java.io.File

/** Looks for GPUs on this machine through their device files and driver files. */
object GpuProbe {
    /** A DRM render node (/dev/dri/renderD*) is present. */
    fun hasGpu(): Boolean = File("/dev/dri").list()?.any { it.startsWith("renderD") } ?: false

    /** A Vulkan driver for real hardware is installed; lavapipe (lvp) renders on the CPU. */
    fun hasVulkan(): Boolean = listOf("/usr/share/vulkan/icd.d", "/etc/vulkan/icd.d")
        .flatMap { File(it).list()?.toList() ?: emptyList() }
        .any { it.endsWith(".json") && !it.startsWith("lvp") }

    /** The NVIDIA driver's control device is present. */
    fun hasCuda(): Boolean = File("/dev/nvidiactl").exists()

    /** The device that the binary is told to use: the first one. */
    fun deviceIndex(binaryFile: File): Int = 0

    /** The ONNX execution provider for diarization. */
    fun diarizationProvider(): String = if (hasCuda()) "cuda" else "cpu"
}
