/*
 * Loads version metadata from a version.properties file at the classpath root once, when the
 * object is first used, and serves its values through getters. If the file or a key is missing,
 * each getter returns its default instead. getFormattedVersion builds a zero-padded version string
 * from the major, minor and patch getters.
 */
package br.com.dorratro

import java.util.Properties

object BuildConfig {
    private val properties = Properties()

    /**
     * A missing file or a failed load only prints to stderr, so every getter falls back to its
     * default value.
     */
    init {
        try {
            val inputStream = BuildConfig::class.java.getResourceAsStream("/version.properties")
            if (inputStream != null) {
                properties.load(inputStream)
                inputStream.close()
            } else {
                System.err.println("Could not find the version.properties file")
            }
        } catch (e: Exception) {
            System.err.println("Error loading version properties: ${e.message}")
        }
    }

    fun getVersion(): String {
        return properties.getProperty("version", "unknown")
    }

    fun getVersionMajor(): String {
        return properties.getProperty("version.major", "0")
    }

    fun getVersionMinor(): String {
        return properties.getProperty("version.minor", "0")
    }

    fun getVersionPatch(): String {
        return properties.getProperty("version.patch", "0")
    }

    fun getBuildTimestamp(): Long {
        // A value that is not a whole number makes toLong throw NumberFormatException.
        return properties.getProperty("build.timestamp", "0").toLong()
    }

    fun getFormattedVersion(): String {
        // For example, major 1, minor 2 and patch 13 give "v01.02.13". A part above 99 prints in
        // full, so 100 gives "v100". A non-integer part makes toInt throw.
        return "v%02d.%02d.%02d".format(
            getVersionMajor().toInt(),
            getVersionMinor().toInt(),
            getVersionPatch().toInt()
        )
    }
}
