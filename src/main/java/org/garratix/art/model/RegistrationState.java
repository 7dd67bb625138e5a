/*
 * Lifecycle states of a file registration; new FileRegistration objects start in PENDING.
 */
package org.garratix.art.model;

public enum RegistrationState {
    PENDING, CHECKING, REGISTERING, REGISTERED, FAILED, CANCELLING, CANCELED
}
