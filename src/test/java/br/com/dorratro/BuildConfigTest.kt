/*
 * Checks that BuildConfig reports the version given to the test JVM as the project.version
 * property, splits it into major, minor and patch, formats it, and gives a build timestamp that is
 * positive and not in the future.
 */
package br.com.dorratro

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class BuildConfigTest {
    @Test
    fun versionAndTimestampComeFromTheBuild() {
        val version = System.getProperty("project.version")
        assertEquals(version, BuildConfig.getVersion())
        val parts = version.split(".")
        assertEquals(parts, listOf(BuildConfig.getVersionMajor(), BuildConfig.getVersionMinor(), BuildConfig.getVersionPatch()))
        // Each part is parsed as a number and padded to two digits, so a version of 1.2.3 must
        // format as v01.02.03.
        assertEquals("v%02d.%02d.%02d".format(*parts.map { it.toInt() }.toTypedArray()), BuildConfig.getFormattedVersion())
        val timestamp = BuildConfig.getBuildTimestamp()
        assertTrue(timestamp > 0 && timestamp <= System.currentTimeMillis(), "build.timestamp $timestamp")
    }
}
