package confirmation;

/**
 * What a session asks to have confirmed, passed to SessionListener.onConfirm. The callers name no
 * member of it.
 */
public interface ConfirmationInfo {
}
