package oaserver.im;

/**
 * Part of the stub IM server (the server side of the Tencent IM SDK stand-in): a refusal with the
 * code and text the SDK stand-in hands to the app's error callback.
 */
final class ImError extends RuntimeException {

    /** No valid session: the request carries no token, or one the server does not know. */
    static final int NOT_LOGGED_IN = 6014;
    /** The session was ended by a login of the same user on another device of its platform. */
    static final int KICKED_OFFLINE = 6208;
    /** A parameter is missing or has a value the server cannot use. */
    static final int INVALID_PARAMETERS = 6017;
    /** The login identifier names no user. */
    static final int UNKNOWN_IDENTIFIER = 70107;
    /** The receiver (or a member given) names no user. */
    static final int INVALID_RECEIVER = 20003;
    /** The message to revoke or find is not there. */
    static final int MESSAGE_NOT_FOUND = 20016;
    /** The group does not exist (or was dissolved). */
    static final int GROUP_NOT_FOUND = 10010;
    /** The caller may not do this in the group (not a member, not the owner, ...). */
    static final int NO_PERMISSION = 10007;
    /** The user is already a member of the group. */
    static final int ALREADY_MEMBER = 10013;
    /** The group takes no join requests. */
    static final int JOIN_FORBIDDEN = 10014;
    /** The group is muted for ordinary members. */
    static final int MUTED = 10017;

    final int code;

    ImError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
