/*
 * Prints a startup report with the version banner, the Java runtime, the numbered arguments and
 * the working directory. It then starts a native program chosen for the host OS and ends the JVM.
 * checkOperatingSystem must run before getExeName and launchAppAndExit, since both read the global
 * flags it sets. If those flags stayed false, the plain name and the generic launch branch would
 * be used. The child gets the same arguments plus a trailing path argument, and the JVM exits
 * without waiting for it.
 */
package br.com.dorratro

import java.io.File
import java.util.Locale
import kotlin.system.exitProcess

var isWindows: Boolean = false
var isMac: Boolean = false
var isUnix: Boolean = false
var isSolaris: Boolean = false

fun checkOperatingSystem() {
    val os = System.getProperty("os.name").lowercase(Locale.getDefault())
    val win = "win"
    val mac = "mac"
    val nix = "nix"
    val nux = "nux"
    val aix = "aix"
    val sunos = "sunos"

    // These are substring matches on the lowercased os.name, so "windows 10" sets isWindows and
    // "linux" sets isUnix through "nux".
    isWindows = os.indexOf(win) >= 0
    isMac = os.indexOf(mac) >= 0
    isUnix = (os.indexOf(nix) >= 0 || os.indexOf(nux) >= 0 || os.indexOf(aix) >= 0)
    isSolaris = os.indexOf(sunos) >= 0

}

fun getExeName(): String {
    // isMac is checked before isWindows, so the first matching flag picks the name.
    return when {
        isMac -> "DorratroConfig.app"
        isWindows -> "DorratroConfig.exe"
        else -> "DorratroConfig"
    }
}


fun getJavaVersion() {
    val version = System.getProperty("java.version")
    val vendor = System.getProperty("java.vendor")
    val javaVmName = System.getProperty("java.vm.name")

    println("Java Version: $version")
    println("Java Vendor: $vendor")
    println("Java VM Name: $javaVmName")
    println()
}

/**
 * inheritIO gives the child this console's stdin, stdout and stderr.
 */
fun launchAppAndExitEx(vararg command: String) {
    try {
        ProcessBuilder(*command)
            .inheritIO().start()

        println("\r\n***** Exiting...\r\n\r\n")
        exitProcess(0)

    } catch(e: Exception) {
        // If start fails, the error is printed and the JVM exits with status 1.
        println("Error launching application: ${e.message}\r\n")
        exitProcess(1)
    }
}


fun launchAppAndExit(exeName: String, args: Array<String>, path: String) {
    val argsLog = args.joinToString(" ")

    // Spaces in the path are passed to the launched app as "&nbsp"
    val pathFormatted = path.replace(" ", "&nbsp")

    if (isMac) {
        // The log shows the path with spaces, while the launched app receives the "&nbsp" form.
        println("Launching application: [open ${exeName} --args ${argsLog} path=\"${path}\"]")

        // The open command starts the .app bundle and passes everything after --args to it.
        launchAppAndExitEx("open", exeName, "--args",
            *args,
            "path=\"${pathFormatted}\"")

    } else if (isWindows) {

        // Forward slashes become backslashes, so "C:/my dir" is logged as "C:\my dir" and passed
        // as "C:\my&nbspdir".
        val pathReplaced = path.replace("/", "\\")
        val pathFormattedReplaced = pathFormatted.replace("/", "\\")
        val exeNameFormatted = exeName.replace("/", "\\")

        println("Launching application: [${exeNameFormatted} ${argsLog} path=\"${pathReplaced}\"]")

        launchAppAndExitEx(exeNameFormatted,
            *args,
            "path=\"${pathFormattedReplaced}\"")

    } else {

        println("Launching application: [${exeName} ${argsLog} path=\"${path}\"]")

        // An app in the working directory is launched before one on the PATH.
        val exeFile = File(path, exeName)
        // canExecute is false for a missing file, so the bare name is left for the OS to resolve.
        launchAppAndExitEx(if (exeFile.canExecute()) exeFile.path else exeName,
            *args,
            "path=\"${pathFormatted}\"")
    }
}

fun main(args: Array<String>) {
    checkOperatingSystem()
    val formattedVersion = BuildConfig.getFormattedVersion()

    println("\r\n")
    println("************** JarLauncher ${formattedVersion} **************")
    println("***************************************************\r\n")

    getJavaVersion()

    if (args.isEmpty()) {
        println("***** No command line parameters are present\r\n")
    } else {
        println("***** Command line parameters:")

        var intArg = 1
        args.forEach { strArg ->
            println("PAR ${intArg++} = \"${strArg}\"")
        }

        println()
    }

    // If user.dir is null, the empty string makes File resolve exeName on its own.
    val curDir = System.getProperty("user.dir") ?: ""
    println("Current working directory: $curDir")

    println("Command line args........: ${args.joinToString()}")

    println()

    launchAppAndExit(getExeName(), args, curDir)
}
