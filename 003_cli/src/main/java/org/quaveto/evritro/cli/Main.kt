package org.quaveto.evritro.cli

import kotlin.system.exitProcess

/**
 * Entry point of the evritro CLI: `serve` runs the [Daemon], `login` pairs via [DeviceAuth],
 * every other command goes to [Cli].
 */
fun main(args: Array<String>) {
    val argv = args.toList()
    // The data dir is resolved before the command, so help also uses it.
    val dataDir = CliPaths.dataDir(CliArgs.option(argv, "--data-dir"))

    val command = CliCommand.parse(argv)
    if (command == null) {
        Cli(dataDir).printHelp()
        // Exit code 2 means the command was missing or unknown.
        exitProcess(2)
    }

    if (command == CliCommand.SERVE) {
        // A missing or non-numeric --port falls back to 41417.
        val port = CliArgs.option(argv, "--port")?.toIntOrNull() ?: 41417
        val approver = CliArgs.option(argv, "--approver")
        Daemon(dataDir = dataDir, port = port, approver = approver).run()
        // This returns without exitProcess; Daemon.run blocks until the process stops.
        return
    }

    if (command == CliCommand.LOGIN) exitProcess(DeviceAuth(dataDir).login(CliArgs.option(argv, "--name")))
    exitProcess(Cli(dataDir).run(command, argv))
}
