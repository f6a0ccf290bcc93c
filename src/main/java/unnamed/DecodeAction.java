package unnamed;

/**
 * Whether a decode may proceed. DecodeState starts at ALLOW.
 */
public enum  DecodeAction {
    CANCEL,
    ALLOW
}
