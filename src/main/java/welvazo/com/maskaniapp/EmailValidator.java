package welvazo.com.maskaniapp;

import android.util.Patterns;

/**
 * Checks the form of an e-mail address typed in the delivery address dialog.
 */
public class EmailValidator {

    private static final EmailValidator instance = new EmailValidator();

    public static EmailValidator getInstance() {
        return instance;
    }

    public boolean validate(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
