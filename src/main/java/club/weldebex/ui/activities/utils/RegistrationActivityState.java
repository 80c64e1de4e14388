/*
 * Seven named registration states; UNKNOWN has ordinal 0 and the rest follow in the listed order.
 */
package club.weldebex.ui.activities.utils;

public enum  RegistrationActivityState {
    UNKNOWN,
    CREATE_ACCOUNT,
    CONFIRM_ACCOUNT,
    BEFORE_TAKE_DOCUMENTS_PHOTO,
    TAKE_DOCUMENTS_PHOTO,
    WAITING_DOCUMENTS_CONFIRM,
    ACCEPT_CONTRACTS
}
