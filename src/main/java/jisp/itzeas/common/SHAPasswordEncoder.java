package jisp.itzeas.common;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Makes the digest stored for a password: SHA-1 of its UTF-8 bytes, Base64-encoded.
 */
public class SHAPasswordEncoder
{
    public String digestPassword(String password) throws NoSuchAlgorithmException, IOException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA");
        digest.update(password.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(digest.digest());
    }
}
