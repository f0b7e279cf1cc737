package ru.jalvitia.konvent.firebase;

/**
 * The names of the messaging token's status, an enum kept as an int from 1 (NOT_AVAILABLE,
 * DELIVERING, UPDATED, UPDATING).
 */
public final class TokenStatusNames {

    private static final String[] TOKEN_STATUS_NAMES = {"NOT_AVAILABLE", "DELIVERING", "UPDATED", "UPDATING"};

    public static String name(int tokenStatus) {
        return TOKEN_STATUS_NAMES[tokenStatus - 1];
    }

    /**
     * The status of a stored name. A name that is none of them (the "None" read when nothing was
     * stored yet) is NOT_AVAILABLE.
     */
    public static int valueOf(String name) {
        for (int i = 0; i < TOKEN_STATUS_NAMES.length; i++) {
            if (TOKEN_STATUS_NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        return FirebaseInstanceIDService.TokenStatus.NOT_AVAILABLE;
    }
}
