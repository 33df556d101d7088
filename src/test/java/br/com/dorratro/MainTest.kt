/*
 * Tests main by running it in a child JVM with a chosen os.name, PATH and working directory, then
 * checks its exit status and merged console output. The OS helpers are also tested in-process:
 * checkOperatingSystem must run after os.name changes and before getExeName reads the result.
 */
package br.com.dorratro

import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class MainTest {
    // main ends in exitProcess, so it runs in a child JVM; returns its exit status and output.
    private fun runMain(dir: File, path: String, vararg args: String, os: String = System.getProperty("os.name")): Pair<Int, String> {
        // Uses the java binary of the running JDK and the same classpath, so the child loads the
        // classes under test.
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The os.name passed here is what main sees, and it defaults to the parent's value.
        val builder = ProcessBuilder(java, "-Dos.name=$os", "-cp", System.getProperty("java.class.path"), "br.com.dorratro.MainKt", *args)
            .directory(dir).redirectErrorStream(true)
        // PATH is replaced rather than extended, so the child searches only the folders given.
        builder.environment()["PATH"] = path
        val process = builder.start()
        // Output is read to the end before waitFor, so a child that writes a lot cannot block on a
        // full pipe.
        val output = process.inputStream.bufferedReader().readText()
        return process.waitFor() to output
    }

    @Test
    fun launchesTheAppWithParametersAndPath() {
        // The folder name holds a space to test quoting, and toRealPath resolves links so the
        // expected path matches the folder the child reports.
        val dir = Files.createTempDirectory("jar launcher").toRealPath().toFile()
        val stubs = File("stubs").absolutePath
        // The stubs folder comes first, so its DorratroConfig is found before any other on the
        // PATH.
        val (status, output) = runMain(dir, stubs + File.pathSeparator + System.getenv("PATH"), "one", "two words")
        assertEquals(0, status, output)
        assertContains(output, "PAR 1 = \"one\"")
        assertContains(output, "PAR 2 = \"two words\"")
        assertContains(output, "Launching application: [DorratroConfig one two words path=\"$dir\"]")
        // Spaces arrive as &nbsp, so a folder such as "jar launcher7" is expected as
        // path="…jar&nbsplauncher7".
        val pathArg = "path=\"${dir.path.replace(" ", "&nbsp")}\""
        // The stand-in prints each argument it received on a line of its own.
        assertTrue(output.lines().containsAll(listOf("one", "two words", pathArg)), output)
        // Started from the app's own folder, which is not on the PATH.
        val (appDirStatus, appDirOutput) = runMain(File(stubs), System.getenv("PATH"), "one")
        assertEquals(0, appDirStatus, appDirOutput)
        assertTrue(appDirOutput.lines().contains("path=\"$stubs\""), appDirOutput)
    }

    @Test
    fun reportsMissingParametersAndLaunchError() {
        val dir = Files.createTempDirectory("launcher").toFile()
        // With no arguments and only an empty folder on the PATH, main must report both problems
        // and exit with status 1.
        val (status, output) = runMain(dir, dir.path)
        assertEquals(1, status, output)
        assertContains(output, "***** No command line parameters are present")
        assertContains(output, "Error launching application: ")
    }

    @Test
    fun operatingSystemSelectsExeName() {
        val osName = System.getProperty("os.name")
        // The finally block restores the real os.name and reruns the check, so later tests see the
        // actual platform.
        try {
            mapOf("Mac OS X" to "DorratroConfig.app", "Windows 10" to "DorratroConfig.exe", "Linux" to "DorratroConfig")
                .forEach { (os, exe) ->
                    System.setProperty("os.name", os)
                    checkOperatingSystem()
                    assertEquals(exe, getExeName(), os)
                }
        } finally {
            System.setProperty("os.name", osName)
            checkOperatingSystem()
        }
    }

    @Test
    fun windowsLaunchUsesBackslashes() {
        val dir = Files.createTempDirectory("work dir").toRealPath().toFile()
        // This JDK starts no process under a Windows os.name, so only the logged command is checked.
        val (_, output) = runMain(dir, dir.path, "a", os = "Windows 10")
        // The Windows command uses the exe name and a path with every slash turned into a
        // backslash.
        assertContains(output, "Launching application: [DorratroConfig.exe a path=\"${dir.path.replace("/", "\\")}\"]")
    }
}
