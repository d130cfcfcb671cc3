// Stand-in for the Facebook Android SDK, a sign-in and share service that can't be reached here. Holds only what kbox calls.
package com.facebook;

import android.net.Uri;

/**
 * The signed-in profile, or null while signed out.
 */
public class Profile {
    private static Profile current;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String email;

    public Profile(String id, String firstName, String lastName, String email) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        // Built from the first and last names; the SDK keeps a separate name field.
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * A local address that nothing serves; the app's image loader then keeps its placeholder.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("http://localhost:9/picture/" + id + "?width=" + width + "&height=" + height);
    }
}
