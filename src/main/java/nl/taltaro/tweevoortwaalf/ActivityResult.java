/*
 * Lists the kinds of result requests the app's screens start, grouped as friend, login, extras,
 * image, game and navigation requests; adding or reordering constants shifts each one's ordinal().
 */
package nl.taltaro.tweevoortwaalf;

/**
 * Used to keep track of requestCodes for result requests
 */
public enum ActivityResult {
    SEARCH_FRIEND,
    MANAGE_FRIEND_LIST,
    SELECT_PLAYERS,
    RESET_PASSWORD,

    REGISTER_EMAIL,
    LOGIN_EMAIL,
    LOGIN_EMAIL_NEW_USER,
    FACEBOOK_LOGIN,

    FACEBOOK_USERNAME,

    REQUEST_EXTRAS,
    EDIT_POULE,

    IMAGE_CAPTURE,
    IMAGE_PICK,

    CREATE_GAME,
    OPEN_GAME,
    PLAY_GAME,

    CHANGE_PROFILE,
    SETTINGS,
    RANKINGS,
    VIEW_GAME,
}
