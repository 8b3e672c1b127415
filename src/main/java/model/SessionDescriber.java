package model;

/**
 * Names the business and scene a session works for, for error messages.
 */
public interface SessionDescriber {
    String describe();
}
