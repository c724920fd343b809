/*
 * Four parallel arrays of three keys each: the same index picks the first, second or third phone
 * or email and the key for its type.
 */
package app.dompet;

public final class ContactKeys {

    public static final String[] phoneKeys = new String[] {"phone", "secondary_phone", "tertiary_phone"};

    public static final String[] phoneTypeKeys = new String[] {"phone_type", "secondary_phone_type", "tertiary_phone_type"};

    public static final String[] emailKeys = new String[] {"email", "secondary_email", "tertiary_email"};

    public static final String[] emailTypeKeys = new String[] {"email_type", "secondary_email_type", "tertiary_email_type"};
}
