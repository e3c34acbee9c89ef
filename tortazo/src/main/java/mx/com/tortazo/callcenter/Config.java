/*
 * Holds one regional connection setting to the AES. Login joins connstring, username and password
 * into the provider string connstring;loginID=username;passwd=password, and dialing checks the
 * name before rewriting a 9044 prefix to 9045.
 */
package mx.com.tortazo.callcenter;

import java.io.Serializable;

/**
 * Clase para guardar los datos de una configuración regional (conexión al AES).
 * 
 */
public class Config implements Serializable
{
    private static final long serialVersionUID = -1538026371916421817L;
    private String id;
    /**
     * Matched by substring, so any name containing Chih, Jua or Mont selects that site's prefix
     * rule.
     */
    private String name;
    private String connstring;
    private String username;
    private String password;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getConnstring()
    {
        return connstring;
    }

    public void setConnstring(String connstring)
    {
        this.connstring = connstring;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
