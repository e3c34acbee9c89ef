package mx.com.tortazo.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hash de las contraseñas de los usuarios.
 * 
 */
public class Hasher
{
    /**
     * SHA-1 en hexadecimal (minúsculas) del usuario seguido de la contraseña, igual que
     * SHA1(CONCAT(username, password)) en la Base de Datos.
     */
    public String SHA1(String username, String password)
    {
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest((username + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash)
            {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
