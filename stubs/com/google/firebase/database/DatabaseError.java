// Stand-in for Firebase's DatabaseError (see FirebaseDatabase): the database held in memory never
// cancels a listener, so nothing makes one.
package com.google.firebase.database;

/**
 * Empty here; Firebase's has getCode, getMessage and toException.
 */
public class DatabaseError {
}
