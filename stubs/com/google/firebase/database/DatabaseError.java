// Stand-in for Firebase Realtime Database (not served by any registry here): never raised, as no read is refused.
package com.google.firebase.database;

/**
 * The body is empty in this stub, unlike Firebase's DatabaseError, which offers getCode,
 * getMessage and toException.
 */
public class DatabaseError {
}
