// Stand-in for Firebase Realtime Database's @IgnoreExtraProperties (the Firebase SDK is not served
// here): marks a model class whose snapshot may carry properties the class does not declare.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
