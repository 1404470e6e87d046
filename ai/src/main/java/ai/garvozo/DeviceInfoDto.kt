package ai.garvozo

import kotlinx.serialization.Serializable

/**
 * Description of the device, serialized with camelCase field names.
 */
@Serializable
data class DeviceInfoDto(
    val deviceId: String,
    val osName: String,
    val osArch: String,
    val cpuModel: String,
    val cpuCores: Int,
    val ramGb: Int,
    val gpuVendor: String? = null,
    val gpuModel: String? = null,
    val gpuVramMb: Int? = null,
    val appVersion: String,
)
