/*
 * Checks how CliCommand.parse maps verbs, second words and aliases to commands, and how CliArgs
 * separates options, flags and positional words in argv.
 */
package org.quaveto.evritro.cli

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class CliParseTest {
    @Test
    fun verbsMapToCommands() {
        assertEquals(CliCommand.HELP, CliCommand.parse(emptyList()))
        // Verbs match regardless of case, and the words after them do not change the command.
        assertEquals(CliCommand.SERVE, CliCommand.parse(listOf("SERVE", "--port", "1")))
        // "peers" maps to USERS.
        assertEquals(CliCommand.USERS, CliCommand.parse(listOf("peers")))
        assertEquals(CliCommand.HELP, CliCommand.parse(listOf("--help")))
        // An unknown verb gives null, not HELP.
        assertNull(CliCommand.parse(listOf("frobnicate")))
    }

    @Test
    fun wallAndMsgReadTheSecondWord() {
        assertEquals(CliCommand.WALL_LIST, CliCommand.parse(listOf("wall")))
        assertEquals(CliCommand.WALL_DELETE, CliCommand.parse(listOf("wall", "rm", "x")))
        assertNull(CliCommand.parse(listOf("wall", "edit")))
        assertEquals(CliCommand.MSG_LIST, CliCommand.parse(listOf("msgs")))
        assertEquals(CliCommand.MSG_SEND, CliCommand.parse(listOf("msg", "Send", "id", "hi")))
        assertNull(CliCommand.parse(listOf("msg", "forward")))
    }

    @Test
    fun optionsFlagsAndPositionals() {
        val args = listOf("users", "--filter", "ann", "--online", "x")
        assertEquals("ann", CliArgs.option(args, "--filter"))
        // An option at the end with no value after it gives null.
        assertNull(CliArgs.option(listOf("a", "--name"), "--name"))
        assertNull(CliArgs.option(args, "--port"))
        assertEquals(true, CliArgs.flag(args, "--online"))
        // a flag consumes itself only; a value option consumes its value
        assertEquals(listOf("x"), CliArgs.positional(args, 1))
        // Positionals start after the first two words, and "--x" takes "v" with it.
        assertEquals(listOf("id", "hello", "world"), CliArgs.positional(listOf("msg", "send", "id", "--x", "v", "hello", "world"), 2))
    }

    @Test
    fun theShortHelpFlagIsNoPostText() {
        // -h is left out of the positionals, so it never becomes part of the post.
        assertEquals(listOf("hello"), CliArgs.positional(listOf("wall", "post", "hello", "-h"), 2))
    }
}
