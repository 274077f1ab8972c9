/*
 * Defines the CLI's verbs, each with a usage line and a help sentence, and maps an argument list
 * to one of them. Parsing lowercases the first two arguments. The first picks a verb or a group,
 * and for wall and msg the second picks the subcommand, defaulting to list when absent. Unknown
 * words yield null, leaving the caller to report them.
 */
package org.quaveto.evritro.cli

/** CLI verbs with their usage and help text. */
enum class CliCommand(val usage: String, val help: String) {
    SERVE("serve [--port N] [--data-dir DIR] [--approver ID]", "run the node daemon (keep it running, other commands talk to it); --approver gates wall posts on approval, see mail-server.md"),
    LOGIN("login [--name LABEL]", "pair this CLI to your phone: prints a QR to scan in the EvriTro app; the running daemon then receives a copy of your profile"),
    STATUS("status", "node id, name, peers, pairing, online, post mode"),
    MODE("mode [company|worker|personal]", "show or switch how posts are signed; the default follows what the profile has: company, then worker card, then you"),

    WALL_LIST("wall list", "read the wall"),
    WALL_POST("wall post <text…>", "post to the wall"),
    WALL_DELETE("wall delete <id>", "mark own wall post deleted"),

    USERS("users [--online] [--filter TEXT]", "list users with ids (all or online only, optional filter)"),

    MSG_SEND("msg send <id> <text…>", "send a message to a user by id"),
    MSG_LIST("msg list [--unread] [--from <id>]", "read messages: all, unread only, or from one user"),
    MSG_READ("msg read <id>", "mark a conversation read"),

    PROFILE("profile --name NAME [--photo FILE] [--prefs a,b] [--looking-for a,b] [--age N]", "set the node profile"),
    HELP("help", "this help"),
    ;

    companion object {
        /** Maps argv to a command; HELP for no arguments, null for an unknown command. */
        fun parse(args: List<String>): CliCommand? {
            // No arguments at all gives HELP. Matching ignores case, so "WALL Post" gives
            // WALL_POST.
            val first = args.getOrNull(0)?.lowercase() ?: return HELP
            // Null when only one argument is given, which the wall and msg branches treat as list.
            val second = args.getOrNull(1)?.lowercase()
            // Only the first two arguments are examined; ids, text and flags after them are left
            // for the command itself. Aliases share a verb: peers gives USERS, rm and del give
            // WALL_DELETE, and messages and msgs act like msg.
            return when (first) {
                "serve" -> SERVE
                "login" -> LOGIN
                "status" -> STATUS
                "mode" -> MODE

                "wall" -> when (second) {
                    "list", null -> WALL_LIST
                    "post" -> WALL_POST
                    "delete", "rm", "del" -> WALL_DELETE
                    else -> null
                }

                "users", "peers" -> USERS

                "msg", "messages", "msgs" -> when (second) {
                    "send" -> MSG_SEND
                    "read" -> MSG_READ
                    "list", null -> MSG_LIST
                    else -> null
                }

                "profile" -> PROFILE
                "help", "-h", "--help" -> HELP
                else -> null
            }
        }
    }
}
